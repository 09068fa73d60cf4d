/*
 * Declares the Retrofit service for the parent app's backend, one suspend method per endpoint,
 * with JSON models for bodies and responses and ids for children, tasks, sets, quizzes, devices
 * and rewards carried in the path. Every path is relative with no leading slash, so Retrofit
 * resolves it under the base URL's own path; a leading slash would drop that path. The methods
 * suspend and return the body type directly, so a non-2xx status reaches the caller as a thrown
 * HttpException rather than as a returned value. The multipart AI calls take parts built by
 * Uploads.
 */
package ai.meltenix.parent.data.api

import ai.meltenix.parent.data.model.AppReleaseResponse
import ai.meltenix.parent.data.model.BindDeviceRequest
import ai.meltenix.parent.data.model.ChildResponse
import ai.meltenix.parent.data.model.ChildrenResponse
import ai.meltenix.parent.data.model.CompleteCardRequest
import ai.meltenix.parent.data.model.CompleteCardResponse
import ai.meltenix.parent.data.model.ConfigResponse
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.data.model.CreateQuizRequest
import ai.meltenix.parent.data.model.CreateRewardRequest
import ai.meltenix.parent.data.model.CreateSetRequest
import ai.meltenix.parent.data.model.CreateTaskRequest
import ai.meltenix.parent.data.model.DeviceResponse
import ai.meltenix.parent.data.model.DevicesResponse
import ai.meltenix.parent.data.model.ExportResponse
import ai.meltenix.parent.data.model.FamilyResponse
import ai.meltenix.parent.data.model.InteractionRequest
import ai.meltenix.parent.data.model.InteractionResponse
import ai.meltenix.parent.data.model.InviteResponse
import ai.meltenix.parent.data.model.JoinFamilyRequest
import ai.meltenix.parent.data.model.JoinFamilyResponse
import ai.meltenix.parent.data.model.LibraryCategories
import ai.meltenix.parent.data.model.LibraryResponse
import ai.meltenix.parent.data.model.LockRequest
import ai.meltenix.parent.data.model.LoginRequest
import ai.meltenix.parent.data.model.LoginResponse
import ai.meltenix.parent.data.model.LookupResponse
import ai.meltenix.parent.data.model.MagicNotesResponse
import ai.meltenix.parent.data.model.MagicVideoRequest
import ai.meltenix.parent.data.model.MeResponse
import ai.meltenix.parent.data.model.OkResponse
import ai.meltenix.parent.data.model.PatchChildRequest
import ai.meltenix.parent.data.model.PatchDeviceRequest
import ai.meltenix.parent.data.model.PatchMeRequest
import ai.meltenix.parent.data.model.PatchTaskRequest
import ai.meltenix.parent.data.model.PushWrongCardsResponse
import ai.meltenix.parent.data.model.QuizDetailResponse
import ai.meltenix.parent.data.model.QuizResponse
import ai.meltenix.parent.data.model.QuizzesResponse
import ai.meltenix.parent.data.model.RedeemRewardRequest
import ai.meltenix.parent.data.model.RedeemRewardResponse
import ai.meltenix.parent.data.model.ReportResponse
import ai.meltenix.parent.data.model.RewardResponse
import ai.meltenix.parent.data.model.RewardsResponse
import ai.meltenix.parent.data.model.ScreenTimeRequest
import ai.meltenix.parent.data.model.SendCodeRequest
import ai.meltenix.parent.data.model.SendCodeResponse
import ai.meltenix.parent.data.model.SetDetailResponse
import ai.meltenix.parent.data.model.SetMutationResponse
import ai.meltenix.parent.data.model.TaskResponse
import ai.meltenix.parent.data.model.TasksResponse
import ai.meltenix.parent.data.model.TodayResponse
import ai.meltenix.parent.data.model.UserResponse
import ai.meltenix.parent.data.model.WrongCardsResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MozhiApi {

    @GET("app/v1/config")
    suspend fun getConfig(): ConfigResponse

    /**
     * None of the four values is nullable, so each call always writes all four to the query string
     * in this order, for example ?platform=...&channel=...&versionName=...&versionCode=....
     */
    @GET("app/v1/app-release")
    suspend fun getAppRelease(
        @Query("platform") platform: String,
        @Query("channel") channel: String,
        @Query("versionName") versionName: String,
        @Query("versionCode") versionCode: Int,
    ): AppReleaseResponse

    @POST("app/v1/auth/send-code")
    suspend fun sendCode(@Body body: SendCodeRequest): SendCodeResponse

    @POST("app/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    /**
     * Posts with no request body yet returns the same LoginResponse type as login, so both sign-in
     * paths can be handled by the same code.
     */
    @POST("app/v1/auth/guest")
    suspend fun guestLogin(): LoginResponse

    @GET("app/v1/me")
    suspend fun getMe(): MeResponse

    @PATCH("app/v1/me")
    suspend fun patchMe(@Body body: PatchMeRequest): UserResponse

    @GET("app/v1/me/export")
    suspend fun exportMe(): ExportResponse

    /**
     * Shares its path with getMe and patchMe; only the DELETE verb tells the server this call
     * deletes the account.
     */
    @DELETE("app/v1/me")
    suspend fun deleteMe(): OkResponse

    @GET("app/v1/children")
    suspend fun getChildren(): ChildrenResponse

    @POST("app/v1/children")
    suspend fun createChild(@Body body: CreateChildRequest): ChildResponse

    @PATCH("app/v1/children/{childId}")
    suspend fun patchChild(
        @Path("childId") childId: String,
        @Body body: PatchChildRequest,
    ): ChildResponse

    @DELETE("app/v1/children/{childId}")
    suspend fun deleteChild(@Path("childId") childId: String): OkResponse

    @GET("app/v1/children/{childId}/today")
    suspend fun getToday(@Path("childId") childId: String): TodayResponse

    @GET("app/v1/children/{childId}/tasks")
    suspend fun getTasks(@Path("childId") childId: String): TasksResponse

    @POST("app/v1/children/{childId}/tasks")
    suspend fun createTask(
        @Path("childId") childId: String,
        @Body body: CreateTaskRequest,
    ): TaskResponse

    /**
     * A task is created under a child's path, but from then on it is patched, deleted and
     * restarted by its own id alone, with no child id in the path.
     */
    @PATCH("app/v1/tasks/{taskId}")
    suspend fun patchTask(
        @Path("taskId") taskId: String,
        @Body body: PatchTaskRequest,
    ): TaskResponse

    @DELETE("app/v1/tasks/{taskId}")
    suspend fun deleteTask(@Path("taskId") taskId: String): OkResponse

    @POST("app/v1/tasks/{taskId}/restart")
    suspend fun restartTask(@Path("taskId") taskId: String): TaskResponse

    @GET("app/v1/library")
    suspend fun getLibrary(
        @Query("scope") scope: String? = null,
        @Query("segment") segment: String? = null,
        @Query("stage") stage: String? = null,
        @Query("subject") subject: String? = null,
        @Query("tag") tag: String? = null,
        @Query("grade") grade: Int? = null,
        @Query("q") q: String? = null,
        @Query("sort") sort: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null,
        @Query("childId") childId: String? = null,
    ): LibraryResponse

    @GET("app/v1/library/categories")
    suspend fun getLibraryCategories(): LibraryCategories

    /**
     * When childId is left null the query parameter is omitted and the request is just
     * app/v1/sets/{setId}.
     */
    @GET("app/v1/sets/{setId}")
    suspend fun getSet(
        @Path("setId") setId: String,
        @Query("childId") childId: String? = null,
    ): SetDetailResponse

    @POST("app/v1/sets")
    suspend fun createSet(@Body body: CreateSetRequest): SetMutationResponse

    /**
     * Reuses CreateSetRequest, so an update sends the same body shape as creation, but as a PUT to
     * the set's own path rather than a POST to the collection.
     */
    @PUT("app/v1/sets/{setId}")
    suspend fun updateSet(
        @Path("setId") setId: String,
        @Body body: CreateSetRequest,
    ): SetMutationResponse

    @DELETE("app/v1/sets/{setId}")
    suspend fun deleteSet(@Path("setId") setId: String): OkResponse

    @GET("app/v1/children/{childId}/quizzes")
    suspend fun getQuizzes(@Path("childId") childId: String): QuizzesResponse

    @POST("app/v1/children/{childId}/quizzes")
    suspend fun createQuiz(
        @Path("childId") childId: String,
        @Body body: CreateQuizRequest,
    ): QuizResponse

    @GET("app/v1/quizzes/{quizId}")
    suspend fun getQuiz(@Path("quizId") quizId: String): QuizDetailResponse

    @POST("app/v1/ai/complete-card")
    suspend fun completeCard(@Body body: CompleteCardRequest): CompleteCardResponse

    @POST("app/v1/children/{childId}/interactions")
    suspend fun postInteraction(
        @Path("childId") childId: String,
        @Body body: InteractionRequest,
    ): InteractionResponse

    /**
     * The Kotlin default makes getReport(id) request report?period=week; any other string passed
     * is sent unchanged, with no check in this interface.
     */
    @GET("app/v1/children/{childId}/report")
    suspend fun getReport(
        @Path("childId") childId: String,
        @Query("period") period: String = "week",
    ): ReportResponse

    /**
     * A POST that carries no body; the period travels in the query string and also defaults to
     * week.
     */
    @POST("app/v1/children/{childId}/report/export")
    suspend fun exportReport(
        @Path("childId") childId: String,
        @Query("period") period: String = "week",
    ): ExportResponse

    @GET("app/v1/children/{childId}/wrong-cards")
    suspend fun getWrongCards(@Path("childId") childId: String): WrongCardsResponse

    /**
     * A POST with no body, so the child id in the path is the only input the server receives.
     */
    @POST("app/v1/children/{childId}/wrong-cards/push")
    suspend fun pushWrongCards(@Path("childId") childId: String): PushWrongCardsResponse

    @GET("app/v1/devices")
    suspend fun getDevices(): DevicesResponse

    @POST("app/v1/devices/bind")
    suspend fun bindDevice(@Body body: BindDeviceRequest): DeviceResponse

    /**
     * Addresses the device by a code in the query string rather than by the deviceId path segment
     * that the later device calls use.
     */
    @GET("app/v1/devices/lookup")
    suspend fun lookupDevice(@Query("deviceCode") deviceCode: String): LookupResponse

    @PATCH("app/v1/devices/{deviceId}")
    suspend fun patchDevice(
        @Path("deviceId") deviceId: String,
        @Body body: PatchDeviceRequest,
    ): DeviceResponse

    @POST("app/v1/devices/{deviceId}/lock")
    suspend fun lockDevice(
        @Path("deviceId") deviceId: String,
        @Body body: LockRequest,
    ): DeviceResponse

    /**
     * Uses PUT, while general device changes go through PATCH on the same base path; both return
     * the updated DeviceResponse.
     */
    @PUT("app/v1/devices/{deviceId}/screen-time")
    suspend fun putScreenTime(
        @Path("deviceId") deviceId: String,
        @Body body: ScreenTimeRequest,
    ): DeviceResponse

    @DELETE("app/v1/devices/{deviceId}")
    suspend fun deleteDevice(@Path("deviceId") deviceId: String): OkResponse

    /**
     * Posts with no body, so the server derives the invite entirely from the signed-in session.
     */
    @POST("app/v1/family/invite")
    suspend fun createInvite(): InviteResponse

    @POST("app/v1/family/join")
    suspend fun joinFamily(@Body body: JoinFamilyRequest): JoinFamilyResponse

    @GET("app/v1/family")
    suspend fun getFamily(): FamilyResponse

    @GET("app/v1/family/rewards")
    suspend fun getRewards(): RewardsResponse

    @POST("app/v1/family/rewards")
    suspend fun createReward(@Body body: CreateRewardRequest): RewardResponse

    @DELETE("app/v1/family/rewards/{rewardId}")
    suspend fun deleteReward(@Path("rewardId") rewardId: String): OkResponse

    @POST("app/v1/family/rewards/{rewardId}/redeem")
    suspend fun redeemReward(
        @Path("rewardId") rewardId: String,
        @Body body: RedeemRewardRequest,
    ): RedeemRewardResponse

    @Multipart
    @POST("app/v1/ai/magic-notes")
    suspend fun magicNotes(@Part images: List<MultipartBody.Part>): MagicNotesResponse

    /**
     * Takes a single prebuilt part, named pdf when it comes from Uploads.pdfPart, and yields the
     * same MagicNotesResponse type as the image upload.
     */
    @Multipart
    @POST("app/v1/ai/magic-pdf")
    suspend fun magicPdf(@Part pdf: MultipartBody.Part): MagicNotesResponse

    /**
     * The part's field is file and its MIME type is whatever the caller gave to Uploads.docPart.
     */
    @Multipart
    @POST("app/v1/ai/magic-doc")
    suspend fun magicDoc(@Part file: MultipartBody.Part): MagicNotesResponse

    /**
     * Unlike the other magic calls, this one is not multipart: it sends a JSON body, yet it
     * returns the same MagicNotesResponse type.
     */
    @POST("app/v1/ai/magic-video")
    suspend fun magicVideo(@Body body: MagicVideoRequest): MagicNotesResponse
}
