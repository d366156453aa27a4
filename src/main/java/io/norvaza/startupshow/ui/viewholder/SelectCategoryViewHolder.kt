/*
 * Shows a category row with a check icon. update copies the category's isEnabled flag into
 * checked, and the setter of checked swaps the selector image.
 */
package io.norvaza.startupshow.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.R
import kotlinx.android.synthetic.main.select_category_item_layout.view.*

class SelectCategoryViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
) : AbsSimpleAdapter.ViewHolder<Category>(R.layout.select_category_item_layout, inflater, parent) {

    override fun update(item: Category) {
        itemView.apply {
            title_text.text = item.title
            checked = item.isEnabled
        }
    }

    // Setting this directly toggles the icon, ic_my_list for true and ic_empty for false, without
    // changing the Category.
    var checked: Boolean = false
        set(value) {
            field = value
            with(itemView) {
                selector.setImageResource(if (value) R.drawable.ic_my_list else R.drawable.ic_empty)
            }
        }
}
