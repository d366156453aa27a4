package io.norvaza.core.adapter

import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PagingAdapterTest {

    private class Holder(parent: ViewGroup) :
        PagingAdapter.ViewHolder<Int>(android.R.layout.simple_list_item_1, LayoutInflater.from(parent.context), parent) {
        var shown: Int? = null
        override fun update(item: Int) { shown = item }
        override fun placeholder() { shown = null }
    }

    /** Serves 0 until size, recording each (limit, offset) asked for. */
    private class NumberAdapter(private val size: Int) : PagingAdapter<Int, Holder>(20) {
        val requests = mutableListOf<Pair<Int, Int>>()
        var loaded: List<Int> = emptyList()

        init { setOnDataLoaded { loaded = it } }

        override fun load(limit: Int, offset: Int, callback: (List<Int>) -> Unit) {
            requests += limit to offset
            callback((offset until minOf(offset + limit, size)).toList())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)
    }

    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context)

    private fun NumberAdapter.bind(position: Int) = onCreateViewHolder(parent, 0).also { onBindViewHolder(it, position) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pagesThroughLoadWithPlaceholdersForRowsNotLoaded() {
        val adapter = NumberAdapter(45)
        adapter.onAttachedToRecyclerView(RecyclerView(context))
        // Until the first page arrives, a page of placeholders is shown.
        assertEquals(20, adapter.itemCount)
        idle()
        assertEquals((0 until 20).toList(), adapter.loaded)
        assertEquals(40, adapter.itemCount)
        assertEquals(5, adapter.bind(5).shown)

        // Drawing the first placeholder asks for the next page, once.
        assertEquals(null, adapter.bind(20).shown)
        adapter.bind(21)
        idle()
        assertEquals(60, adapter.itemCount)
        adapter.bind(40)
        idle()
        // A short page is the last one: no placeholders follow it.
        assertEquals(45, adapter.itemCount)
        assertEquals((0 until 45).toList(), adapter.dataList)
        assertEquals(listOf(20 to 0, 20 to 20, 20 to 40), adapter.requests)
    }

    @Test
    fun filtersKeepsOffsetsAndReloadsOnInvalidate() {
        val adapter = NumberAdapter(30)
        adapter.filterFunction = { it % 2 == 0 }
        adapter.onAttachedToRecyclerView(RecyclerView(context))
        idle()
        assertEquals((0 until 20 step 2).toList(), adapter.dataList)
        // The next page starts after every item taken from the source, filtered ones included.
        adapter.bind(adapter.dataList.size)
        idle()
        assertEquals(20 to 20, adapter.requests.last())
        assertEquals(15, adapter.itemCount)

        adapter.remove(4)
        adapter.update(6)
        assertEquals(14, adapter.itemCount)
        adapter.invalidate()
        // The rows stay until the first page is back, which then replaces them all.
        assertEquals(14, adapter.itemCount)
        idle()
        assertEquals((0 until 20 step 2).toList(), adapter.dataList)
        assertEquals(20 to 0, adapter.requests.last())
    }
}
