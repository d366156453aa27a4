/*
 * Creates a SelectCategoryViewHolder for each row and inflates it from the parent's context; the
 * rest comes from AbsSimpleAdapter.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.category.Category
import io.norvaza.startupshow.ui.viewholder.SelectCategoryViewHolder

/**
 * The categories to choose from, each with its check mark.
 */
class SelectCategoryAdapter : AbsSimpleAdapter<Category, SelectCategoryViewHolder>() {

    /**
     * viewType is not used, so every row gets the same kind of holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SelectCategoryViewHolder(LayoutInflater.from(parent.context), parent)
}
