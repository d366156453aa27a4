package io.norvaza.core.viewmodel

import androidx.lifecycle.ViewModel
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.statelivedata.StateLiveData
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.utils.CrashlyticsUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Closeable

/**
 * The steps of a view model's request, one request at a time: a new one replaces the one still
 * running, so an older answer (the channel zapped past, the category left) never arrives last.
 * The requests run off the main thread; their steps are set on it.
 */
internal class RequestLiveData<T> : StateLiveData<T>(), Closeable {
    private val running = SerialDisposable()

    fun load(request: Observable<StatefulData<T>>) {
        running.set(request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value = it }, CrashlyticsUtils::logException))
    }

    override fun close() = running.dispose()
}

/** A RequestLiveData whose request ends with the view model. */
internal fun <T> ViewModel.requestLiveData(): RequestLiveData<T> = RequestLiveData<T>().also(::addCloseable)

/** Runs a request off the main thread and hands its steps to onStep on the main thread, while the view model lives. */
internal fun <T : Any> ViewModel.load(request: Observable<T>, onStep: (T) -> Unit) {
    val disposable = request.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onStep, CrashlyticsUtils::logException)
    addCloseable { disposable.dispose() }
}

/**
 * A change the user made (a favourite, a position, a setting) runs to its end off the main thread,
 * even when the screen that made it closes at once.
 */
internal fun Observable<*>.runInBackground() {
    subscribeOn(Schedulers.io()).subscribe({}, CrashlyticsUtils::logException)
}

internal fun Completable.runInBackground() {
    subscribeOn(Schedulers.io()).subscribe({}, CrashlyticsUtils::logException)
}

internal fun <T, R> Observable<StatefulData<T>>.mapData(transform: (T) -> R): Observable<StatefulData<R>> =
    map { StatefulData(it.state, it.data?.let(transform), it.error) }

/**
 * The request's data completed by a second request (a link with its subtitles); when that one
 * fails, the data comes as the first request gave it.
 */
internal fun <T : Any> Observable<StatefulData<T>>.completeWith(next: (T) -> Observable<StatefulData<T>>): Observable<StatefulData<T>> =
    concatMap { step ->
        val data = step.data ?: return@concatMap Observable.just(step)
        next(data).filter { it.state != State.LOADING }.map { if (it.state == State.SUCCESS) it else step }
    }

/**
 * Pages of a list request for the paging adapters: a range is asked for off the main thread and
 * handed on when it settles. A page that fails ends the list.
 */
internal class RequestDataSource<T : Any>(
    private val page: (offset: Int, limit: Int) -> Observable<StatefulData<List<T>>>
) : AbsPositionalDataSource<T>() {

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<T>) =
        load(params.requestedStartPosition, params.requestedLoadSize) { callback.onResult(it, params.requestedStartPosition) }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<T>) =
        load(params.startPosition, params.loadSize, callback::onResult)

    private fun load(offset: Int, limit: Int, onResult: (List<T>) -> Unit) {
        page(offset, limit).subscribeOn(Schedulers.io())
            .filter { it.state != State.LOADING }
            .first(StatefulData(State.ERROR, null))
            .subscribe({ onResult(it.data.orEmpty()) }, CrashlyticsUtils::logException)
    }
}
