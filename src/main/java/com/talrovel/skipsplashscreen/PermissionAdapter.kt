package com.talrovel.skipsplashscreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class PermissionAdapter(private val permissionList: List<PermissionInfo>) :
    RecyclerView.Adapter<PermissionAdapter.PermissionHolder>() {
    private var listener: PermissionItemClickListener? = null

    class PermissionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_permission_name)
        val tvState: TextView = view.findViewById(R.id.tv_permission_state)
    }

    fun setOnAppItemClickListener(listener: PermissionItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionHolder {
        return PermissionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_permission, parent, false))
    }

    override fun getItemCount(): Int {
        return permissionList.size
    }

    override fun onBindViewHolder(holder: PermissionHolder, position: Int) {
        val pInfo = permissionList[position]
        holder.tvName.text = pInfo.permissionName
        holder.tvState.text = if (pInfo.permissionGranted) "已开启" else "去开启"
        holder.itemView.setOnClickListener { listener?.onItemClickListener(holder.adapterPosition, pInfo) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongPressListener(holder.adapterPosition, pInfo)
            true
        }
    }
}
