/*
 * Lets the user switch categories on and off in a fullscreen list, then hands the adapter's list
 * back through the callback when the close button is tapped. Item taps and the select-all button
 * flip isEnabled on Category objects. Each change ends in manageButtonsState, which compares the
 * live states with a snapshot taken at construction to refresh both icons and the enabled count.
 */
package io.norvaza.startupshow.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.norvaza.core.utils.setOnClickListener
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.adapter.SelectCategoryAdapter
import io.norvaza.startupshow.ui.decorations.VerticalListItemDecoration

class SelectCategoriesDialog(context: Context,
                             private val title: String,
                             private val categories: List<Category>,
                             private val selectedCategoriesCallback: (List<Category>) -> Unit) : Dialog(context, R.style.AppTheme_FullscreenDialog_DropListDialog) {

    private val itemListAdapter: SelectCategoryAdapter by lazy { SelectCategoryAdapter() }
    /**
     * Snapshot of the categories as passed in, taken before any toggling, so later changes can be
     * detected by id.
     */
    private val copiedCategories = categories.map { it.copy() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(context, R.layout.dialog_select_categories, null))
        findViewById<TextView>(R.id.dialog_title).text = title
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        with(recyclerView) {
            adapter = itemListAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(VerticalListItemDecoration(resources.getDimension(R.dimen.padding_normal).toInt()))
        }
        itemListAdapter.update(categories)
        itemListAdapter.setOnClickListener(::onItemClick)
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            // Returns the adapter's current list before closing the dialog.
            selectedCategoriesCallback(itemListAdapter.data)
            dismiss()
        }
        findViewById<ImageView>(R.id.select_all).setOnClickListener(::toggleAll)
        // Runs once so the icons and count match the starting selection before any tap.
        manageButtonsState()
    }

    private fun onItemClick(item: Category) {
        item.isEnabled = !item.isEnabled
        itemListAdapter.notifyItemChanged(itemListAdapter.data.indexOf(item))
        manageButtonsState()
    }

    private fun toggleAll() {
        // If every category is enabled, all are turned off; otherwise all are turned on. For
        // example, two of three enabled makes all three enabled.
        val all = categories.all { it.isEnabled }
        categories.forEach { category ->
            category.isEnabled = !all
        }
        itemListAdapter.notifyDataSetChanged()
        manageButtonsState()
    }

    private fun manageButtonsState() {
        // The selection counts as changed if any original category is missing or differs in state
        val updated = copiedCategories.any { copied -> categories.find { it.id == copied.id }?.let { copied.isEnabled != it.isEnabled } ?: true }
        // Example: with A on and B off in the snapshot, enabling B shows ic_my_list, and disabling
        // B again restores ic_close.
        findViewById<ImageView>(R.id.close_button).setImageResource(if (updated) R.drawable.ic_my_list else R.drawable.ic_close)

        if (categories.all { it.isEnabled }) {
            findViewById<ImageView>(R.id.select_all).setImageResource(R.drawable.ic_my_list)
        } else {
            findViewById<ImageView>(R.id.select_all).setImageDrawable(null)
        }

        // Shows how many categories are enabled, e.g. 3 of 5 gives "3".
        findViewById<TextView>(R.id.subtitle_text).text = categories.filter { it.isEnabled }.size.toString()
    }
}
