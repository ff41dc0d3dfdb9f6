/*
 * Declares the HTTP calls to the rota server as a Retrofit interface, whose implementation
 * Retrofit builds from the annotations when create is called. Each method only describes a
 * request: the returned Call sends nothing until execute or enqueue runs it, and one Call can be
 * run once. Relative paths are joined to the base URL given to Retrofit.Builder, which must end in
 * a slash, and @Body objects are serialized by the converter registered there, which is Gson in
 * the adapter that uses this interface.
 */
package uk.co.ixbevel.interfacee;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import uk.co.ixbevel.model.AjaxOutput;
import uk.co.ixbevel.model.params.ClaimOS;
import uk.co.ixbevel.model.params.Comment;
import uk.co.ixbevel.model.params.LeaveComment;
import uk.co.ixbevel.model.params.LeaveRequest;
import uk.co.ixbevel.model.params.ParamAD;
import uk.co.ixbevel.model.params.ParamClearPhoto;
import uk.co.ixbevel.model.params.ParamDL;
import uk.co.ixbevel.model.params.ParamEP;
import uk.co.ixbevel.model.params.ParamId;
import uk.co.ixbevel.model.params.ParamLB;
import uk.co.ixbevel.model.params.ParamLH;
import uk.co.ixbevel.model.params.ParamLL;
import uk.co.ixbevel.model.params.ParamNotification;
import uk.co.ixbevel.model.params.ParamOS;
import uk.co.ixbevel.model.params.ParamPD;
import uk.co.ixbevel.model.params.ParamRD;
import uk.co.ixbevel.model.params.ParamRDId;
import uk.co.ixbevel.model.params.ParamRR;
import uk.co.ixbevel.model.params.ParamRS;
import uk.co.ixbevel.model.params.ParamReqSwap;
import uk.co.ixbevel.model.params.ParamStaffId;
import uk.co.ixbevel.model.params.ParamStaffIdB;
import uk.co.ixbevel.model.params.ParamSwap;
import uk.co.ixbevel.model.params.ParamUserId;
import uk.co.ixbevel.model.params.RotaRequest;
import uk.co.ixbevel.model.params.UserSetting;

/**
 * Paths are sent exactly as written, mixed casing included, and the methods fall into groups:
 * practice and login, rota and settings, open shifts, swaps, notifications, messages, leave and
 * profile pictures.
 */
public interface ApiInterface {

    /**
     * Only getpracticeDetails and emailPassword have their replies converted into AjaxOutput;
     * every other call returns the raw ResponseBody, which the caller must read and close itself.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getPracticeDetails")
    Call<AjaxOutput> getpracticeDetails(@Body ParamPD paramPD);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("emailPassword")
    Call<AjaxOutput> emailPassword(@Body ParamEP paramEP);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("authenticateUser")
    Call<ResponseBody> authUser(@Body ParamAD paramAD);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getRotaWithStatus")
    Call<ResponseBody> getRotaWithStatus(@Body ParamRD paramRD);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getStaffDetails")
    Call<ResponseBody> getSD(@Body ParamStaffIdB paramStaff);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getUserSetting")
    Call<ResponseBody> getUserSetting(@Body ParamUserId paramUserId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getRRStatus")
    Call<ResponseBody> getRRStatus();

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeaveNotes")
    Call<ResponseBody> getLeaveNotes(@Body ParamId paramId);

    /**
     * Write calls send the whole parameter object as JSON, and since Gson leaves out null fields
     * by default, only the fields that are set reach the server.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("addRotaRequest")
    Call<ResponseBody> addRotaRequest(@Body RotaRequest rotaRequest);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("updateUserSetting")
    Call<ResponseBody> updateUserSetting(@Body UserSetting userSetting);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("markUNAsClicked")
    Call<ResponseBody> markUNAsClicked(@Body ParamId paramId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLiveVersionNumber")
    Call<ResponseBody> getLiveVersionNumber();

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getSimpleSessType")
    Call<ResponseBody> getSimpleSessType();

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getSimpleShift")
    Call<ResponseBody> getSimpleShift();

    /**
     * Claiming and cancelling an open shift share the ClaimOS body, so one object shape serves
     * both requests.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("ClaimOpenShift")
    Call<ResponseBody> claimOpenShift(@Body ClaimOS claimOS);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("cancelOpenShift")
    Call<ResponseBody> cancelOpenShift(@Body ClaimOS claimOS);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetOpenshiftsForMobile")
    Call<ResponseBody> getOpenShifts(@Body ParamOS paramOS);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetRotaRequestForMobile")
    Call<ResponseBody> getRotaRequests(@Body ParamRR paramRR);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getNotificationCount")
    Call<ResponseBody> getNotificationCount(@Body ParamUserId paramUserId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetOpenShiftStaff")
    Call<ResponseBody> getOpenShiftStaff(@Body ParamId paramId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetOpenShiftDetails")
    Call<ResponseBody> getOpenShiftDetails(@Body ParamId paramId);

    /**
     * Swap calls: CancelSwap, DeclineSwap and AcceptSwap take the same ParamSwap body and differ
     * only in their path.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetStaffForSwap")
    Call<ResponseBody> GetStaffForSwap(@Body ParamId paramId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("RequestSwap")
    Call<ResponseBody> RequestSwap(@Body ParamReqSwap paramReqSwap);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("CancelSwap")
    Call<ResponseBody> CancelSwap(@Body ParamSwap paramSwap);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("DeclineSwap")
    Call<ResponseBody> DeclineSwap(@Body ParamSwap paramSwap);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("AcceptSwap")
    Call<ResponseBody> AcceptSwap(@Body ParamSwap paramSwap);

    /**
     * Swap details and swap notes are both looked up by a single id in a ParamId body.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetSwapDetails")
    Call<ResponseBody> getSwapDetails(@Body ParamId paramId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getSwapNotes")
    Call<ResponseBody> getSwapNotes(@Body ParamId paramId);

    /**
     * Rota detail and notification lookups each take their own parameter object, except
     * getUserNotificationDetail, which takes a plain id.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getRotaDetailsForMobile")
    Call<ResponseBody> getRD(@Body ParamRDId paramRDId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getUserNotification")
    Call<ResponseBody> getUserNotification(@Body ParamNotification paramNotification);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getUserNotificationDetail")
    Call<ResponseBody> getUserNotificationDetail(@Body ParamId paramId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("GetRotaSwaps")
    Call<ResponseBody> getRotaSwaps(@Body ParamRS paramRS);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("messageSupport")
    Call<ResponseBody> messageSupport(@Body Comment comment);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("messageRotaAdmin")
    Call<ResponseBody> messageRotaAdmin(@Body Comment comment);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getStaffAccrualPeriod")
    Call<ResponseBody> getStaffAccrualPeriod(@Body ParamStaffId paramStaffId);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeaveType")
    Call<ResponseBody> getLeaveType();

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeaveStatus")
    Call<ResponseBody> getLeaveStatus();

    /**
     * Leave calls: balance, list and hours each take their own parameter type, while a single
     * leave record is fetched by id.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeaveBalance")
    Call<ResponseBody> getLeaveBalance(@Body ParamLB paramLB);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeave")
    Call<ResponseBody> getLeave(@Body ParamId paramId);

    /**
     * One call both adds and updates a leave record, so the LeaveRequest body carries what the
     * server needs to tell which of the two is meant.
     */
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("addUpdLeaveInfoWithHalfDay")
    Call<ResponseBody> addUpdLeaveInfoWithHalfDay(@Body LeaveRequest leaveRequest);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeaveByDateWithStatus")
    Call<ResponseBody> getLeaveList(@Body ParamLL paramLL);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("getLeaveHour")
    Call<ResponseBody> getLeaveHour(@Body ParamLH paramLH);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("deleteLeaveInfo")
    Call<ResponseBody> deleteLeaveInfo(@Body ParamDL paramDL);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("commentLeaveInfoByStaff")
    Call<ResponseBody> commentLeaveInfoByStaff(@Body LeaveComment leaveComment);

    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("clearProfilePic")
    Call<ResponseBody> clearProfilePic(@Body ParamClearPhoto paramClearPhoto);

    @Headers({"Content-Type: image/png"})
    @GET
    Call<ResponseBody> fetchImage(@Url String url);

    /**
     * Multipart upload: the file part goes in the body while sid and aby become query parameters,
     * so sid=7 and aby=3 give profilePicFromMobile.ashx?sid=7&aby=3 after the base URL.
     */
    @Multipart
    @POST("profilePicFromMobile.ashx")
    Call<ResponseBody> uploadImg(@Part MultipartBody.Part file, @Query("sid") int sid, @Query("aby") int aby);

}
