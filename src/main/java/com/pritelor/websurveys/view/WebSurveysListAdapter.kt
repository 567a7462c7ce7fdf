/*
 * Renders survey rows in a RecyclerView and reports taps to an optional listener. One shared click
 * listener serves every row: bind stores the row's position in the item view's tag, and the
 * listener reads it back to look up the survey in the current list. setSurveyList swaps the whole
 * list and refreshes all rows. Theme colours and backgrounds are applied once, when each view
 * holder is created.
 */
package com.pritelor.websurveys.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.websurveys.R
import com.selbero.azimov.model.Reflect
import com.selbero.azimov.model.Theme

/**
 * The listener is nullable, and with null, taps on rows are ignored.
 */
class WebSurveysListAdapter(private var listener: OnSurveyClickListener?) :
        RecyclerView.Adapter<WebSurveysListAdapter.SurveyViewHolder>() {

    interface OnSurveyClickListener {
        fun onSurveyClick(data: WebSurveysViewModel.ListModel.Survey)
    }

    private var surveys: List<WebSurveysViewModel.ListModel.Survey> = emptyList()


    override fun onBindViewHolder(viewHolder: SurveyViewHolder, position: Int) {
        viewHolder.bind(position, surveys[position])
    }

    /**
     * Reads the position bind stored in the tag. For example, a tap on the row last bound at
     * position 2 reports surveys[2] from the current list.
     */
    private val clickListener = View.OnClickListener { v ->
        val position = v.tag as Int
        listener?.onSurveyClick(surveys[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SurveyViewHolder {
        return SurveyViewHolder(viewGroup.context,
                LayoutInflater.from(viewGroup.context).inflate(R.layout.row_websurvey, viewGroup, false),
                clickListener)
    }

    /**
     * Replaces the list reference without copying and redraws every row, since no per-item change
     * is computed.
     */
    fun setSurveyList(surveyList: List<WebSurveysViewModel.ListModel.Survey>) {
        surveys = surveyList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return surveys.size
    }

    /**
     * The view holder
     */
    class SurveyViewHolder(context: Context, itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.tv_title)

        /**
         * The container and divider are looked up with findViewById and skipped when missing, so a
         * row layout without them still works.
         */
        init {

            itemView.findViewById<RelativeLayout>(R.id.container)?.let {
                Theme.getDrawableById(context, R.drawable.row_background)?.let { drawable ->
                    Reflect.setBackground(it, drawable)
                }
            }
            val getTextColor = Theme.GetColor.create(context)
            getTextColor.setResource(R.color.row_title_textColor)
            getTextColor.resolve()?.let { color -> titleView.setTextColor(color) }

            itemView.findViewById<View>(R.id.divider)?.let {
                val getDividerColor = Theme.GetColor.create(context)
                getDividerColor.setResource(R.color.divider_line)
                getDividerColor.resolve()?.let { color -> it.setBackgroundColor(color) }
            }

            itemView.setOnClickListener(onClickListener)
        }

        /**
         * The position is written to the tag on every bind because recycled holders move between
         * positions.
         */
        fun bind(position: Int, survey: WebSurveysViewModel.ListModel.Survey) {
            itemView.tag = position
            titleView.text = survey.title

        }

    }
}
