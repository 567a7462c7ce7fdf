/*
 * A ReplaceInfo preset pairing an EmptyFragment with INDEPENDENT placement, visible only inside
 * this module.
 */
package com.pritelor.core.pojo

import com.selbero.azimov.enums.FragmentPlacement
import com.selbero.azimov.fragments.EmptyFragment
import com.selbero.azimov.pojo.info.ReplaceInfo

internal class EmptyReplaceInfo : ReplaceInfo(EmptyFragment(), FragmentPlacement.INDEPENDENT)
