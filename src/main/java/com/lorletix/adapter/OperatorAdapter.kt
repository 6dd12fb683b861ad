/*
 * Lists the operators for one service type. Each row shows a name and a logo loaded from
 * AppConstant.image_url joined with the record's logo path. addOperatorsToList appends records. A
 * bound row sends its clicks to the hosting context and tags the row with the operator id, the
 * adapter's service type, the name and the logo path. The click handler can then act on the row
 * without going back to the list.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.OperatorPojo
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import kotlinx.android.synthetic.main.item_operator.view.*

// Operator list adapter
class OperatorAdapter(private val list: MutableList<OperatorPojo>, private val serviceType: String) :
    RecyclerView.Adapter<OperatorAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clearing first drops the old logo and title before the new image starts loading into a
        // recycled row.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_operator, parent, false)
        return ViewHolder(view)
    }

    // Appends to the existing records rather than replacing them, then redraws every row.
    internal fun addOperatorsToList(list: List<OperatorPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.iv_operator_icon.setImageDrawable(null)
            itemView.tv_operator_title.text = ""
        }

        fun onBind(position: Int) {
            val operatorName = list[position].operatorName
            val operatorlogo = list[position].operatorlogo
            // operatorID is converted with toString here, so the R.string.operator tag always
            // holds text.
            val operatorId = list[position].operatorID.toString()

            inflateData(operatorName, operatorlogo)
            setItemClickListener(operatorId, operatorName, operatorlogo)
        }

        private fun setItemClickListener(operatorId: String, name: String, image: String) {
            // The hosting context must implement View.OnClickListener, or this cast throws a
            // ClassCastException.
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.ll_list_item.setTag(R.string.operator, operatorId)
            itemView.ll_list_item.setTag(R.string.service_type, serviceType)
            itemView.ll_list_item.setTag(R.string.operator_name, name)
            itemView.ll_list_item.setTag(R.string.operator_image, image)
        }

        private fun inflateData(name: String, image: String) {
            itemView.tv_operator_title.text = name
            // The logo path is joined directly onto AppConstant.image_url with no separator added.
            itemView.iv_operator_icon.loadImage(AppConstant.image_url + image)
        }
    }
}
