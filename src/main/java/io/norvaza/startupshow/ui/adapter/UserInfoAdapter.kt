/*
 * Shows UserInfo items, building each row as a UserInfoViewHolder that gets the parent's context
 * and an inflater made from it, while binding is left to the base AbsSimpleAdapter.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.UserInfo
import io.norvaza.startupshow.ui.viewholder.UserInfoViewHolder

class UserInfoAdapter : AbsSimpleAdapter<UserInfo, UserInfoViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserInfoViewHolder {
        return UserInfoViewHolder(
            context = parent.context,
            inflater = LayoutInflater.from(parent.context),
            parent = parent
        )
    }
}
