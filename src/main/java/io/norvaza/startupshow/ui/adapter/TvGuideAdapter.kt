/*
 * Feeds a table view with a TV guide grid: one row per channel with a left header, program cells
 * sized by their time span, a top row of time slots and a corner view. update cleans each
 * channel's schedule against headerDateList, sorts channels by title and stores them in dataList,
 * which every bind method reads by row and column. Selection lives in selectorUtils; click
 * listeners set it and every bind reapplies it. updateTime rebuilds the header times that update
 * and item binding measure against, so it must run before update for the padding to line up.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.utils.SelectorUtils
import io.norvaza.core.utils.TimeWidthUtils
import io.norvaza.core.utils.getLater
import io.norvaza.core.utils.notNull
import io.norvaza.core.utils.orZero
import io.norvaza.core.utils.setAll
import io.norvaza.data.entity.LiveTv
import io.norvaza.startupshow.ui.viewholder.tvguide.TvGuideCornerViewHolder
import io.norvaza.startupshow.ui.viewholder.tvguide.TvGuideItemViewHolder
import io.norvaza.startupshow.ui.viewholder.tvguide.TvGuideLeftHeaderViewHolder
import io.norvaza.startupshow.ui.viewholder.tvguide.TvGuideTopHeaderViewHolder
import io.norvaza.tablerecyclerview.utils.ITableCornerViewProvider
import io.norvaza.tablerecyclerview.utils.ITableHeaderItemAdapter
import io.norvaza.tablerecyclerview.utils.ITableItemAdapter
import io.norvaza.tablerecyclerview.utils.ITableRowsAdapter
import java.util.Date

@Suppress("MemberVisibilityCanBePrivate")
class TvGuideAdapter(
) : ITableRowsAdapter<TvGuideLeftHeaderViewHolder>, ITableItemAdapter<TvGuideItemViewHolder>,
    ITableCornerViewProvider<TvGuideCornerViewHolder>,
    ITableHeaderItemAdapter<TvGuideTopHeaderViewHolder> {

    companion object {
        const val ONE_HOUR_PIXEL_DISTANCE = 1000
        const val TEN_HOURS_PIXEL_DISTANCE = 10000
        /**
         * Boundary count passed to createDiscreteTimeList; header cells sit between consecutive
         * boundaries, so there is one fewer cell than boundaries.
         */
        private const val TIME_SECTION_COUNT = 100
        private const val DEFAULT_PIXEL_DISTANCE = 500
        private const val DEFAULT_TIME_DISTANCE = 30 * 60 * 1000L
    }

    val data: List<LiveTv> get() = dataList

    internal val dataList = mutableListOf<LiveTv>()
    internal val selectorUtils = SelectorUtils()
    /**
     * Scale of 500 pixels per 30 minutes (1,800,000 ms), shared by header and program cells so
     * their widths agree.
     */
    private val timeWidthUtils = TimeWidthUtils(DEFAULT_PIXEL_DISTANCE, DEFAULT_TIME_DISTANCE)
    /**
     * Built once from the time the adapter is created, and kept until updateTime replaces it.
     */
    private var headerDateList = timeWidthUtils.createDiscreteTimeList(Date(), TIME_SECTION_COUNT)

    override fun getRowCount(): Int = dataList.size

    override fun getLeftView(parent: ViewGroup): TvGuideLeftHeaderViewHolder =
        TvGuideLeftHeaderViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onLeftViewUpdated(holder: TvGuideLeftHeaderViewHolder, rowNumber: Int) {
        // Runs before the row lookup so a recycled holder still gets its selection state even when
        // the row is missing.
        selectorUtils.bindLeftHeader(holder, rowNumber)
        val liveTv = dataList.getOrNull(rowNumber) ?: return
        holder.setImage(liveTv.imageUrl)
        holder.setText(liveTv.title)
        holder.setOnClickListener {
            selectorUtils.select(holder, rowNumber, 0)
            // Selects column 0 and reports the channel's now program; if now is null the selection
            // still moves but no callback fires.
            onProgramSelected.invoke(liveTv, liveTv.now ?: return@setOnClickListener)
        }
        holder.setOnLongClickListener {
            onLiveTvLongClick.invoke(liveTv)
        }
        holder.starVisibility = liveTv.isFavorite
    }

    override fun onCreateRowItemViewHolder(
        parent: ViewGroup, viewType: Int
    ): TvGuideItemViewHolder = TvGuideItemViewHolder(LayoutInflater.from(parent.context), parent)

    override fun getRowItemCount(rowNumber: Int): Int = dataList.getOrNull(rowNumber)?.programs?.size.orZero()

    override fun onBindRowItemViewHolder(holder: TvGuideItemViewHolder, row: Int, column: Int) {
        dataList.getOrNull(row)?.let { liveTv ->
            liveTv.programs?.getOrNull(column)?.let { program ->
                val start = program.start.getLater(headerDateList[0])
                val stop = program.stop.getLater(headerDateList[0])
                // Start and stop both go through getLater with the first header time, so cells
                // measure from the same origin as the header.
                holder.setWidth(timeWidthUtils.getWidth(start, stop))
                holder.setText(program.title)
                holder.setProgress(0f)
                holder.onClickListener = setOnClickListener@{
                    selectorUtils.select(holder, row, column)
                    // Reads dataList when the click happens, because update may have replaced the
                    // list since this holder was bound.
                    onProgramSelected.invoke(dataList.getOrNull(row) ?: return@setOnClickListener, program)
                }
            }
        }
        // Called whether or not the row and column exist, so selection state is always refreshed.
        selectorUtils.bindItem(holder, row, column)
    }

    /**
     * Cell c spans boundaries c and c+1; for example, three boundaries give two cells, so
     * onBindHeader never reads past the end.
     */
    override fun getHeaderItemCount(): Int = headerDateList.size - 1

    override fun onCreateHeader(parent: ViewGroup, viewType: Int): TvGuideTopHeaderViewHolder =
        TvGuideTopHeaderViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onBindHeader(holder: TvGuideTopHeaderViewHolder, column: Int) {
        holder.setWidth(timeWidthUtils.getWidth(headerDateList[column], headerDateList[column + 1]))
        holder.setDate(headerDateList[column])
    }

    override fun getCornerView(parent: ViewGroup): TvGuideCornerViewHolder =
        TvGuideCornerViewHolder(LayoutInflater.from(parent.context), parent)

    var onProgramSelected: (LiveTv, LiveTv.Program) -> Unit = { _, _ -> }

    var onLiveTvLongClick: (LiveTv) -> Unit = { }

    fun update(data: List<LiveTv>) {
        val filled = mutableListOf<LiveTv>()

        data.forEach { liveTv ->
            val programs = liveTv.programs.filterNotNull().toMutableList()

            // A channel with no programs gets one placeholder spanning the whole header range. Its
            // leading pad then has start and stop both at the first header time and is dropped
            // later.
            if (programs.isEmpty()) {
                programs.add(LiveTv.Program(start = headerDateList.first(), stop = headerDateList.last()))
            }

            // Pad the schedule so it spans the whole header time range
            programs.add(0, LiveTv.Program(
                start = headerDateList.first(),
                stop = programs.first().start
            ))

            // A schedule that runs past the header's end needs no trailing pad
            if (programs.last().stop?.after(headerDateList.last()) != true) programs.add(LiveTv.Program(
                start = programs.last().stop,
                stop = headerDateList.last()
            ))

            // Removes entries with a null start or stop, such as a trailing pad after a last
            // program with no stop. Also removes those ending at or before the first header time,
            // including zero-length pads.
            val programList = programs.filter { it.start.notNull() && it.stop.notNull() }
                .filter { it.stop!! > headerDateList[0] }

            // The cleaned list goes back into the incoming LiveTv's own programs, and that same
            // object is what dataList holds.
            liveTv.programs.setAll(programList)
            filled.add(liveTv)
        }

        // Rows are ordered by channel title, regardless of input order.
        val final = filled.sortedBy { it.title }

        dataList.setAll(final)
    }

    /**
     * Only the header times change; rows padded by an earlier update keep their old bounds until
     * update runs again.
     */
    fun updateTime(startTime: Date = Date()) {
        headerDateList = timeWidthUtils.createDiscreteTimeList(startTime, TIME_SECTION_COUNT)
    }

    fun updateMetadata() {
        // Re-reports the current selection with fresh data; nothing fires if either index is null
        // or out of range.
        selectorUtils.selectedRow?.let { row ->
            selectorUtils.selectedColumn?.let { column ->
                dataList.getOrNull(row)?.programs?.getOrNull(column)?.let { metadata ->
                    onProgramSelected.invoke(dataList.getOrNull(row)!!, metadata)
                }
            }
        }
    }

    fun deselectChannel() {
        selectorUtils.deselectChannel()
    }
}
