/*
 * A closed set of adapter row kinds. Only the header and tip type rows carry data; the other four
 * are plain markers.
 */
package com.pritelor.evblivesafe

import com.dorralio.livesafesdk.tip.TipType

sealed class TipTypeRow{
    class HeaderItem(val title: String): TipTypeRow()
    class TipTypeItem(val tipType: TipType): TipTypeRow()
    class EmergencyCallItem(): TipTypeRow()
    class EmergencyMessageItem(): TipTypeRow()
    class StopTrackingItem(): TipTypeRow()
    class PreviouslySubmittedTipsItem(): TipTypeRow()
}
