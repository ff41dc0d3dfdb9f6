package uk.co.ixbevel.model;

/**
 * Gson model of the {"d": {...}} envelope. The field names are the JSON keys.
 */
public class AjaxOutput {
    private D d;

    public D getD() {
        return d;
    }

    /**
     * Static, because Gson cannot build a non-static inner class. id is a plain int, so a missing
     * key reads as 0.
     */
    public static class D {
        private int id;
        private String msg;
        private String error;

        public int getId() {
            return id;
        }

        public String getMsg() {
            return msg;
        }

        public String getError() {
            return error;
        }
    }
}
