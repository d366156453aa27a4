/*
 * Shows a full-screen dialog that lists strings in a RecyclerView. Tapping a row passes its index
 * to onItemClick and closes the dialog. enlargeCallback is handed to the adapter and is also read
 * once at creation to choose the scroll target.
 */
package io.norvaza.startupshow.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.TextViewListAdapter
import io.norvaza.startupshow.ui.decorations.VerticalListItemDecoration

class DropListDialog(
    context: Context,
    private val title: String,
    private val itemList: List<String>,
    private val onItemClick: (Int) -> Unit,
    private val enlargeCallback: () -> Int
) : Dialog(context, R.style.AppTheme_FullscreenDialog_DropListDialog) {

    companion object {
        /**
         * The number of rows to scroll beyond the enlargeCallback position. For example, a result
         * of 3 scrolls toward row 8.
         */
        private const val SCROLL_DISTANCE = 5
    }

    private val itemListAdapter: TextViewListAdapter by lazy {
        TextViewListAdapter(enlargeCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view: View = View.inflate(context, R.layout.dialog_drop_list, null)

        view.findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = itemListAdapter
            layoutManager = LinearLayoutManager(context)

            val paddingNormal = resources.getDimension(R.dimen.padding_normal).toInt()
            val paddingFirstTop = resources.getDimension(R.dimen.padding_drop_list_first_top).toInt()
            val paddingLastBottom = resources.getDimension(R.dimen.padding_drop_list_last_bottom).toInt()

            // Puts a padding_normal top gap between rows, with separate first-top and last-bottom
            // padding and no bottom or side gaps.
            addItemDecoration(VerticalListItemDecoration(paddingNormal, 0, 0, 0, paddingFirstTop, paddingLastBottom))

            // Scroll a few rows past the highlighted item
            smoothScrollToPosition(enlargeCallback() + SCROLL_DISTANCE)
        }

        // The click handler is set before update() fills the list with itemList.
        itemListAdapter.run {
            onClick = {
                onItemClick(it)
                dismiss()
            }
            update(itemList)
        }

        view.findViewById<ImageView>(R.id.close_button).setOnClickListener { dismiss() }

        setContentView(view)
    }
}
