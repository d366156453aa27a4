package io.norvaza.core.datasource.loaders.smart

import com.google.gson.JsonParser
import io.norvaza.core.datasource.mapper.Mapper
import io.norvaza.core.datasource.ws.helper.ApiHelper
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.reactivex.Observable
import retrofit2.HttpException
import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Loads one response through apiHelper and maps it: LOADING first, then SUCCESS with the data or
 * ERROR with its DataErrorType.
 */
class ServerLoader<R : Any, D : Any>(private val mapper: Mapper<R, D>, private val apiHelper: ApiHelper<R>) {
    fun load(): Observable<StatefulData<D>> = apiHelper.request().map { mapper.map(it) }.toStatefulData()
}

/** LOADING, then each value as SUCCESS, or the failure as ERROR. */
fun <T : Any> Observable<T>.toStatefulData(): Observable<StatefulData<T>> =
    map { StatefulData(State.SUCCESS, it) }
        .onErrorReturn { StatefulData(State.ERROR, null, it.toDataErrorType()) }
        .startWith(StatefulData<T>(State.LOADING, null))

/**
 * The service's failures carry {"message", "code"}; the message is shown to the user. A refused
 * login or session (401, 403) is an AuthError, another 4xx an ApiError, the rest a ServerError.
 */
fun Throwable.toDataErrorType(): DataErrorType = when (this) {
    is HttpException -> {
        val body = try {
            response()?.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject }
        } catch (e: RuntimeException) {
            null
        }
        val message = body?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        val code = body?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: code()
        when (code()) {
            401, 403 -> DataErrorType.AuthError(message, code)
            in 400..499 -> DataErrorType.ApiError(message, code)
            else -> DataErrorType.ServerError(message, code)
        }
    }
    is UnknownHostException -> DataErrorType.HostError
    is SSLException -> DataErrorType.UnknownError
    is IOException -> DataErrorType.ConnectionError
    else -> DataErrorType.UnknownError
}
