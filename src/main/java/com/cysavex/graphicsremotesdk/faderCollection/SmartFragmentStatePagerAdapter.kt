package com.cysavex.graphicsremotesdk.faderCollection

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Keeps track of live fragments so callers can reach the page shown at a position.
 */
abstract class SmartFragmentStatePagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

  private val registeredFragments = SparseArray<Fragment>()

  // Register the fragment when the item is instantiated
  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    // The superclass may return a restored fragment; registering it here keeps lookups in step
    // after state restore.
    val fragment = super.instantiateItem(container, position) as Fragment
    registeredFragments.put(position, fragment)
    return fragment
  }

  // Unregister when the item is destroyed
  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    // Removed before the superclass destroys it, so no reference to a destroyed fragment remains.
    registeredFragments.remove(position)
    super.destroyItem(container, position, obj)
  }

  // Returns the fragment registered for the position
  fun getRegisteredFragment(position: Int): Fragment {
    // Positions that are not instantiated give null, which throws here because the return type is
    // non-null.
    return registeredFragments.get(position)
  }
}
