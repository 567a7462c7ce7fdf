/*
 * Keeps push tags in line with app info, device properties and favorites. Construction registers
 * the instance on the event bus from the main thread. `start()` subscribes to the app info stream
 * and to the favorites subject, then pushes device tags once. Favorite events from the bus go into
 * the subject, and `setFavTags` turns each set into add and remove calls. A logout event replaces
 * the interest tag group. Both subscriptions go into one CompositeDisposable.
 */
package com.pritelor.push.messages.tags

import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale
import java.util.TimeZone

open class PushTagManager (
  private val pushTagService: PushTagService
) {

  data class FavChange(val dataObject: DataObject, val isFavorite: Boolean)

  private val disposables = CompositeDisposable()

  /**
   * The subject holds only the latest set. A change posted before `start()` still reaches
   * `setFavTags` once `start()` subscribes, but any earlier ones are lost.
   */
  private val favChangeSubject: BehaviorSubject<Set<FavChange>> = BehaviorSubject.create<Set<FavChange>>()

  init {
    Util.runOnMainThread {
      BusProvider.register(this)
    }
  }

  fun setAppInfoTags(appInfo: AppInfo) {
    pushTagService.setTag("event_code", appInfo.eventCode)
    pushTagService.setTag("xomo_pid", appInfo.eventCode)

  }

  open fun setFavTags(favChanges: Set<FavChange>) {
    val addTags = mutableSetOf<String>()
    val removeTags = mutableSetOf<String>()
    favChanges.forEach {
      // For a hypothetical type T, serialId 42 and originalSerial X, this builds
      // interest/T/internal/42 and interest/T/external/X. With no originalSerial, only the
      // internal tag is used.
      val tag = "interest/${it.dataObject.canonicalType}/internal/${it.dataObject.serialId}"
      val originalSerialTag: String? = it.dataObject.originalSerial?.let { originalSerial ->
        "interest/${it.dataObject.canonicalType}/external/$originalSerial"
      }
      if (it.isFavorite) {
        addTags.add(tag)
        originalSerialTag?.let {
          addTags.add(it)
        }
      } else {
        removeTags.add(tag)
        originalSerialTag?.let {
          removeTags.add(it)
        }
      }
    }
    // The empty checks skip empty service calls, so a batch of only unfavorites issues just
    // `removeTags`.
    if (addTags.isNotEmpty()) {
      pushTagService.addTags(addTags)
    }
    if (removeTags.isNotEmpty()) {
      pushTagService.removeTags(removeTags)
    }
  }

  fun setDeviceTags() {
    val deviceTags = mutableSetOf<String>()
    deviceTags.add("device/android")
    deviceTags.add("manufacturer/${android.os.Build.MANUFACTURER}")
    deviceTags.add("model/${android.os.Build.MODEL}")
    pushTagService.addTags(deviceTags)
    val tz: TimeZone = TimeZone.getDefault()
    pushTagService.setTag("timezone", tz.id)
    // This produces language_country, such as en_US. It ends in an underscore when the default
    // locale has no country.
    pushTagService.setTag("locale", "${Locale.getDefault().language}_${Locale.getDefault().country}")
  }

  open fun start() {
    // App info tags are reapplied only when the emitted info differs from the previous one.
    Product.getInstance()[AppInfoProvider::class]
        .getInfoStream()
        .subscribeOn(Schedulers.computation())
        .distinctUntilChanged()
        .subscribe(this::setAppInfoTags)
        .addTo(disposables)

    // `distinctUntilChanged` drops a set equal to the previous one. FavChange equality compares
    // dataObject and isFavorite.
    favChangeSubject
        .subscribeOn(Schedulers.single())
        .distinctUntilChanged()
        .subscribe(this::setFavTags)
        .addTo(disposables)

    setDeviceTags()
  }

  @Subscribe
  open fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
    // Passes the interest key with a null value set, covering both the internal and external
    // favorite tags.
    pushTagService.replaceTags("interest", null)
  }

  @Subscribe
  open fun onFavoriteChange(change: FavoriteChange) {
    (change.favoriteInfos.map { FavChange(it.dataObject, it.dataObject.isFavorite) }).let {
      // Each change uses the data object's current isFavorite value, and `toSet` collapses
      // duplicate entries.
      favChangeSubject.onNext(it.toSet())
    }
  }
}
