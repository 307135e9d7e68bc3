/*
 * Declares the Retrofit endpoints of the backend API and builds one shared client for them the
 * first time instance is read. Each request passes through an interceptor that adds user-id and
 * auth-token headers when the Client singleton holds non-blank values, plus a platform header and
 * a prefixed User-Agent. Calls return RxJava Single or Completable values from the async call
 * adapter, so nothing is sent until a subscriber arrives, and results come back on OkHttp's
 * threads.
 */
package flyp.android.api

import flyp.android.config.Build
import flyp.android.config.Constants
import flyp.android.models.Call
import flyp.android.models.ResyncResponse
import flyp.android.models.SwapRequest
import flyp.android.models.TokenRequest
import flyp.android.pojo.Client
import flyp.android.pojo.Country
import flyp.android.pojo.comm.Communication
import flyp.android.pojo.contact.Contact
import flyp.android.pojo.persona.Persona
import flyp.android.pojo.purchase.ProductInfo
import flyp.android.pojo.purchase.SystemPlan

import io.reactivex.Completable
import io.reactivex.Single

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FlypAPI {

    companion object {

        private var USER_ID = "X-Flyp-User-ID"
        private var AUTH_TOKEN = "X-Flyp-Auth-Token"

        /**
         * Paths have no leading slash, so Retrofit appends them to the base URL's path instead of
         * replacing it.
         */
        const val MIN_VERSION = "version/minimum/supported"
        const val COUNTRY_SUPPORTED = "countries/supported"
        const val COUNTRY_LOOKUP = "location/country/ip-address"
        const val USER_PATH = "user/{userId}"
        const val PERSONA_PATH = "persona/{persona}"

        /**
         * lazy is synchronized by default, so concurrent first readers share one Retrofit instance
         * and one OkHttp client.
         */
        val instance: FlypAPI by lazy {
            val client = Client.getInstance()
            val retrofit = Retrofit.Builder()
                .baseUrl(Constants.apiBase("https://prod.api-host.example/api/v0/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .addConverterFactory(GsonConverterFactory.create())
            val httpClient = OkHttpClient.Builder()

            // Reads userId and authToken from the captured client on every request, not once at
            // build time, so values set after the client is built still reach the headers.
            class FlypAuthInterceptor : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val originalUserAgent = System.getProperty("http.agent")
                    val request = chain.request().newBuilder()
                    // Null or blank values add no header, so requests made before sign-in go out
                    // without user headers.
                    if (!client.userId.isNullOrBlank()) {
                        request.header(USER_ID, client.userId)
                    }
                    if (!client.authToken.isNullOrBlank()) {
                        request.header(AUTH_TOKEN, client.authToken)
                    }

                    // header() replaces any value already set under the same name, so these three
                    // always win over per-call headers.
                    return chain.proceed(request
                        .header(PLATFORM_HEADER, "android")
                        .header("User-Agent", "Flyp/2.5.6 $originalUserAgent")
                        .build())
                }
            }

            httpClient.addInterceptor(FlypAuthInterceptor())

            // Logging is added only outside release builds; as a network interceptor it sees the
            // headers exactly as sent, after the auth interceptor has run.
            if (!Build.isRelease()) {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
                httpClient.addNetworkInterceptor(loggingInterceptor)
            }

            retrofit.client(httpClient.build())
                .build()
                .create(FlypAPI::class.java)
        }

        /**
         * A const is inlined at compile time, so declaring it below the lazy block does not matter
         * to the interceptor.
         */
        private const val PLATFORM_HEADER = "X-Flyp-Device-Platform"
    }

    @GET(MIN_VERSION)
    fun checkMinVersion(): Single<VersionResponse>

    @GET(COUNTRY_LOOKUP)
    fun getCountryLookup(): Single<Country>

    @GET(COUNTRY_SUPPORTED)
    fun getSupportedCountries(): Single<CountriesResponse>

    @GET("purchase/available-phone-numbers")
    fun getAvailableNumbers(@Query("limit") limit: Int): Single<List<String>>

    /**
     * Same path as getPersonas, but with an outputSelector query fixed in the URL; Retrofit adds
     * that query to every call.
     */
    @GET("user/{userId}/persona?outputSelector=personas")
    fun getPersonasLight(@Path("userId") userId: String): Single<List<Persona>>

    @GET("user/{userId}/persona")
    fun getPersonas(@Path("userId") userId: String): Single<List<Persona>>

    @POST("persona/{userId}/swap/check")
    fun swapNumberCheck(@Path("userId") userId: String): Completable

    @POST("persona/{userId}/swap")
    fun swapNumber(@Path("userId") userId: String, @Body swapRequest: SwapRequest): Single<Persona>

    @POST("user/{userId}/resynch")
    fun resyncUser(@Path("userId") userId: String) : Single<ResyncResponse>

    /**
     * Unlike resyncUser this is a GET and always sends overrideResynch=true.
     */
    @GET("user/{userId}/resynch?overrideResynch=true")
    fun checkResync(@Path("userId") userId: String) : Single<ResyncResponse>

    @GET("user/{userId}/available-products")
    fun getSkuS(@Path("userId") userId: String): Single<List<ProductInfo>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing all three as null asks
     * for the endpoint's default page.
     */
    @GET("user/{userId}/conversation")
    fun getUserConversations(@Path("userId") userId: String, @Query("start") start: Long?,
                             @Query("direction") direction: String?,
                             @Query("limit") limit: Int?) : Single<List<Communication>>

    @GET("persona/{persona}/conversation")
    fun getConversations(@Path("persona") persona: String,
                         @Query("start") start: Long?,
                         @Query("direction") direction: String?,
                         @Query("limit") limit: Int?) : Single<List<Communication>>

    @GET("plan")
    fun getSystemPlans(@Query("systemId") id: String): Single<List<SystemPlan>>

    @POST("user/{userId}/device-token")
    fun setDeviceToken(@Path("userId") userId: String, @Body tokenRequest: TokenRequest) : Completable

    @POST("call-action/{call_id}")
    fun postCallAction(@Path("call_id") callId: String, @Body call: Call) : Completable

    @GET("persona/{personaId}/contact/{contactId}")
    fun getContact(@Path("personaId") persona: String,
                   @Path("contactId") contactId: String) : Single<Contact>

}
