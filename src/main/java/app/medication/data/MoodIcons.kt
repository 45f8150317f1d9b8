package app.medication.data

import com.solnevio.TakeYourPills.R

/**
 * The moods a note can carry (Notes.Mood; -1 = no mood), with their icons and labels. The icon
 * drawable id stands for the mood in the note dialog and in the today list rows.
 */
object MoodIcons {
    /** Mood to icon drawable. */
    @JvmField
    val iconByMood: Map<Int, Int> = mapOf(
            0 to R.drawable.ic_mood_awful,
            1 to R.drawable.ic_mood_bad,
            2 to R.drawable.ic_mood_okay,
            3 to R.drawable.ic_mood_good,
            4 to R.drawable.ic_mood_great
    )

    /** Icon drawable to label string, in the order the note dialog shows the icons. */
    @JvmField
    val labelByIcon: Map<Int, Int> = mapOf(
            R.drawable.ic_mood_awful to R.string.mood_awful,
            R.drawable.ic_mood_bad to R.string.mood_bad,
            R.drawable.ic_mood_okay to R.string.mood_okay,
            R.drawable.ic_mood_good to R.string.mood_good,
            R.drawable.ic_mood_great to R.string.mood_great
    )

    /** Icon drawable to mood. */
    @JvmField
    val moodByIcon: Map<Int, Int> = iconByMood.entries.associate { it.value to it.key }
}
