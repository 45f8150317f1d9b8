/*
 * RecyclerView adapter over a fixed list of Profile entries. Each row shows the profile's display
 * name and an activate button, which is hidden for the active profile. The button gets a
 * ProfileActivateListener for that row's profile. The row itself shares one ProfileClickListener,
 * which reads the profile id from the row's tag to open the editor.
 */
package app.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reminder.Profile
import app.util.DimensionUtils
import com.solnevio.TakeYourPills.R
import com.google.android.material.button.MaterialButton

class ProfileAdapter(private val items: List<Profile>) :
    RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    private val clickListener: View.OnClickListener

    init {
        clickListener = ProfileClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.fragment_profile, parent, false)
        return ProfileViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profile = items[position]

        // Set the name
        holder.nameView.text = profile.displayName()

        // Setup the activate button
        if (profile.active) {
            // For the active profile the button is gone, and a 16 dp bottom margin is added below
            // the name in its place.
            holder.activateButton.visibility = View.GONE
            val layoutParams = holder.nameView.layoutParams as LinearLayout.LayoutParams
            layoutParams.bottomMargin = DimensionUtils.dpToPx(16)
            holder.nameView.layoutParams = layoutParams
        } else {
            holder.activateButton.visibility = View.VISIBLE
        }
        // A new listener is made on each bind, so it always holds the profile bound to this holder
        // at that moment.
        holder.activateButton.setOnClickListener(ProfileActivateListener(holder, profile))

        // Set the row click listener
        holder.itemView.tag = profile.id
        holder.itemView.setOnClickListener(holder.adapter.clickListener)
    }

    override fun getItemId(position: Int): Long {
        // The row id is derived from the hash of the profile id.
        return items[position].id.hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ProfileViewHolder(view: View, val adapter: ProfileAdapter) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.fragment_profile_display_name)
        val activateButton: MaterialButton = itemView.findViewById(R.id.fragment_profile_activate)

        override fun toString(): String {
            return super.toString() + " '" + nameView.text + "'"
        }
    }
}
