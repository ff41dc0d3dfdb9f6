/*
 * Holds the details of one staff member as a mutable record: identity, leave settings, shift text
 * and the open-shift permission flags. The constructor fills fifteen fields. The six fields it
 * does not take (default account id and text, the three notify flags and the stored leave unit)
 * stay at 0, null or false until their setters run. Every accessor reads or writes its field
 * directly, except getStaffLeaveUnit, which works out its result from LeaveUnitId on each call.
 */
package uk.co.ixbevel.model;

public class LoggedStaff
    {
        /**
         * Not set by the constructor, so this is 0 and DefAccText is null until setDefAccId and
         * setDefAccText are called.
         */
        private int DefAccId;
        private String DefAccText;
        /**
         * Starts false, like Notifyleave and NotifyRota, because no constructor argument sets it.
         */
        private boolean NotifyOpenShift;

        public boolean isNotifyOpenShift() {
            return NotifyOpenShift;
        }

        public void setNotifyOpenShift(boolean notifyOpenShift) {
            NotifyOpenShift = notifyOpenShift;
        }

        public boolean isOSEnabled() {
            return OSEnabled;
        }

        public void setOSEnabled(boolean OSEnabled) {
            this.OSEnabled = OSEnabled;
        }

        public boolean isOSClaimAllow() {
            return OSClaimAllow;
        }

        public void setOSClaimAllow(boolean OSClaimAllow) {
            this.OSClaimAllow = OSClaimAllow;
        }

        public boolean isOSCancelAllow() {
            return OSCancelAllow;
        }

        public void setOSCancelAllow(boolean OSCancelAllow) {
            this.OSCancelAllow = OSCancelAllow;
        }

        public boolean isOSSwapAllow() {
            return OSSwapAllow;
        }

        public void setOSSwapAllow(boolean OSSwapAllow) {
            this.OSSwapAllow = OSSwapAllow;
        }

        public String getAllShiftTxt() {
            return AllShiftTxt;
        }

        public void setAllShiftTxt(String allShiftTxt) {
            AllShiftTxt = allShiftTxt;
        }

        public String getDefLeaveAmt() {
        return DefLeaveAmt;
    }

        public void setDefLeaveAmt(String defLeaveAmt) {
        DefLeaveAmt = defLeaveAmt;
    }

        public boolean isAutoCalcLeaveUnit() {
        return AutoCalcLeaveUnit;
    }

        public void setAutoCalcLeaveUnit(boolean autoCalcLeaveUnit) {
        AutoCalcLeaveUnit = autoCalcLeaveUnit;
    }

        public boolean isDisableLSForFullDay() {
        return DisableLSForFullDay;
    }

        public void setDisableLSForFullDay(boolean disableLSForFullDay) {
        DisableLSForFullDay = disableLSForFullDay;
    }

        public String getWorkingUnit() {
        return WorkingUnit;
    }

        public void setWorkingUnit(String workingUnit) {
        WorkingUnit = workingUnit;
    }

        public String getDefAccText() {
            return DefAccText;
        }

        public void setDefAccText(String defAccText) {
            DefAccText = defAccText;
        }

        /**
         * The stored value only reaches callers of getStaffLeaveUnit when LeaveUnitId is not 1, 2
         * or 3; for those ids the getter returns a fixed name and ignores this value.
         */
        public void setStaffLeaveUnit(String staffLeaveUnit) {
        StaffLeaveUnit = staffLeaveUnit;
    }

        public void setDefAccId(int defAccId) {
            DefAccId = defAccId;
        }

        public int getDefAccId() {
            return DefAccId;
        }

        public boolean isNotifyleave() {
            return Notifyleave;
        }

        public void setNotifyleave(boolean notifyleave) {
            Notifyleave = notifyleave;
        }

        public boolean isNotifyRota() {
            return NotifyRota;
        }

        public void setNotifyRota(boolean notifyRota) {
            NotifyRota = notifyRota;
        }

        /**
         * The three notify flags are set only through their setters, so a freshly built object
         * reports false for each.
         */
        private boolean Notifyleave;
        private boolean NotifyRota;
        private String StaffLeaveUnit;


        private int StaffId;
        private int UserId;
        private String StaffEmail;
        private String StaffName;
        /**
         * Drives getStaffLeaveUnit: ids 1 to 3 pick a fixed unit name and any other id falls back
         * to StaffLeaveUnit.
         */
        private int LeaveUnitId;
        private String WorkingUnit;
        private boolean AutoCalcLeaveUnit;
        private boolean DisableLSForFullDay;
        private String AllShiftId;
        private String AllShiftTxt;
        /**
         * Kept as text; nothing here parses it as a number, so callers must convert and handle
         * badly formed values themselves.
         */
        private String DefLeaveAmt;
        private boolean OSClaimAllow;
        private boolean OSCancelAllow;
        private boolean OSSwapAllow;
        private boolean OSEnabled;



        public int getLeaveUnitId() {
            return LeaveUnitId;
        }

        /**
         * getStaffLeaveUnit is not cached, so a new id changes its result on the very next call.
         * For example, changing the id from 3 to 1 turns "days" into "sessions".
         */
        public void setLeaveUnitId(int leaveUnitId) {
            LeaveUnitId = leaveUnitId;
        }

        public int getStaffId() {
            return StaffId;
        }

        public void setStaffId(int staffId) {
            StaffId = staffId;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }


        public String getStaffEmail() {
            return StaffEmail;
        }

        public void setStaffEmail(String staffEmail) {
            StaffEmail = staffEmail;
        }

        public String getStaffName() {
            return StaffName;
        }

        public void setStaffName(String staffName) {
            StaffName = staffName;
        }

        // Known unit ids map to fixed names; otherwise the stored unit is returned
        public String getStaffLeaveUnit() {
            // The mapping below changes only this local copy, never the stored unit. With
            // LeaveUnitId 2 and a stored "days" the result is "hours". With id 0, the default, the
            // result is the stored value, which is null if it was never set.
            String unit=this.StaffLeaveUnit;
            // The ids are mutually exclusive, so at most one of these three assignments runs for
            // any LeaveUnitId.
            if (LeaveUnitId == 1) { unit = "sessions";}
            if (LeaveUnitId == 2) { unit = "hours";}
            if (LeaveUnitId == 3) { unit = "days";}
            return unit;
        }

        /**
         * As the only declared constructor, it removes Java's default no-argument one, so every
         * instance needs all fifteen values in this order. Arguments of the same type, such as the
         * four trailing booleans, are easy to swap by mistake.
         */
        public LoggedStaff(int staffId, int userId, String staffEmail, String staffName, int leaveUnitId, String workingUnit, boolean autoCalcLeaveUnit, boolean disableLSForFullDay, String allShiftId, String allShiftTxt, String defLeaveAmt, boolean OSClaimAllow, boolean OSCancelAllow, boolean OSSwapAllow, boolean OSEnabled) {
            StaffId = staffId;
            UserId = userId;
            StaffEmail = staffEmail;
            StaffName = staffName;
            LeaveUnitId = leaveUnitId;
            WorkingUnit = workingUnit;
            AutoCalcLeaveUnit = autoCalcLeaveUnit;
            DisableLSForFullDay = disableLSForFullDay;
            AllShiftId = allShiftId;
            AllShiftTxt = allShiftTxt;
            DefLeaveAmt = defLeaveAmt;
            // The parameter names match the field names here, so this. is required; without it
            // each parameter would be assigned to itself and the field would stay false.
            this.OSClaimAllow = OSClaimAllow;
            this.OSCancelAllow = OSCancelAllow;
            this.OSSwapAllow = OSSwapAllow;
            this.OSEnabled = OSEnabled;
        }

        public String getAllShiftId() {
            return AllShiftId;
        }

        public void setAllShiftId(String allShiftId) {
            AllShiftId = allShiftId;
        }
}
