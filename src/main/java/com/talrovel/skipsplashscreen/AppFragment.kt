package com.talrovel.skipsplashscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * One tab of apps. The owner hands in [apps] and changes it; refresh() shows the changes, kept
 * narrowed to the search words until restoreAppList().
 */
class AppFragment : Fragment() {
    var apps: ArrayList<AppInfo> = ArrayList()
    private var words: String? = null
    private val shownApps: ArrayList<AppInfo> = ArrayList()
    private var listener: AppFragmentListener? = null
    private val adapter = AppAdapter()

    companion object {
        fun newInstance(): AppFragment {
            return AppFragment()
        }
    }

    fun setAppFragmentListener(listener: AppFragmentListener): AppFragment {
        this.listener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rvApps = RecyclerView(inflater.context)
        rvApps.layoutManager = LinearLayoutManager(inflater.context)
        rvApps.adapter = adapter
        return rvApps
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
        listener?.onAppFragmentReady()
    }

    fun refresh() {
        val key = words
        shownApps.clear()
        shownApps.addAll(if (key == null) apps else apps.filter {
            it.appName.contains(key, ignoreCase = true) || it.className.contains(key, ignoreCase = true)
        })
        adapter.notifyDataSetChanged()
    }

    fun refreshWithWords(words: String) {
        this.words = words
        refresh()
    }

    fun restoreAppList() {
        words = null
        refresh()
    }

    private inner class AppAdapter : RecyclerView.Adapter<AppAdapter.AppHolder>() {
        inner class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivIcon: ImageView = view.findViewById(R.id.iv_app_icon)
            val tvName: TextView = view.findViewById(R.id.tv_app_name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
            return AppHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false))
        }

        override fun getItemCount(): Int {
            return shownApps.size
        }

        override fun onBindViewHolder(holder: AppHolder, position: Int) {
            val app = shownApps[position]
            holder.ivIcon.setImageDrawable(app.appIcon)
            holder.tvName.text = app.appName
            holder.itemView.setOnClickListener { listener?.onAppItemClick(app) }
        }
    }
}
