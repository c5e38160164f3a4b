package com.melnorex.shehryarkhan.hwkommunallibrary

import android.graphics.Point
import android.view.View
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IProjectionDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzab
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.internal.zzc
import com.google.android.gms.maps.internal.zzh
import com.google.android.gms.maps.internal.zzn
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import org.mockito.Mockito.RETURNS_DEFAULTS
import org.mockito.Mockito.mock

/**
 * Stands in for the Google Maps renderer, which Robolectric lacks: a real [GoogleMap] (play-services-maps 17.0.0) over a
 * Mockito [IGoogleMapDelegate] that keeps markers, camera moves, the map type and the listeners the code sets, so a test can
 * call an activity's `onMapReady(FakeMap().map)` and then tap markers and info windows. Call [install] first (in @Before):
 * it sets the delegates of [CameraUpdateFactory] and [BitmapDescriptorFactory].
 */
object MapTestSupport {

    /** What a CameraUpdate stands for: the factory method's name ("newLatLngBounds", "zoomIn", ...) and its arguments. */
    data class Camera(val kind: String, val args: List<Any?>)

    /**
     * Must run before any CameraUpdateFactory call. Each CameraUpdate then wraps a Camera. For
     * example, newLatLngBounds(bounds, 200) becomes Camera("newLatLngBounds", [bounds, 200]).
     */
    fun install() {
        CameraUpdateFactory.zza(mock(ICameraUpdateFactoryDelegate::class.java) { ObjectWrapper.wrap(Camera(it.method.name, it.arguments.toList())) })
        /**
         * Each descriptor wraps "icon:" plus the factory method's name, so a test can tell which
         * icon method was called.
         */
        BitmapDescriptorFactory.zza(mock(zze::class.java) { ObjectWrapper.wrap("icon:" + it.method.name) })
    }

    class FakeMap {
        /**
         * Entries are never removed. remove and clear only mark a marker not visible, and markers
         * filters on that.
         */
        private val delegates = LinkedHashMap<Marker, zzt>()
        /** Listeners set on the map, by setter name ("setOnMarkerClickListener", "setInfoWindowAdapter", ...). */
        val listeners = HashMap<String, Any?>()
        /** Every moveCamera / animateCamera, in order. */
        val cameraMoves = mutableListOf<Camera>()
        var mapType = GoogleMap.MAP_TYPE_NORMAL
        /** Other one-value settings, by setter name without "set" ("MyLocationEnabled", "TrafficEnabled", ...). */
        val settings = HashMap<String, Any?>()
        /**
         * Returned by getCameraPosition. Camera moves are recorded but never change it, so a test
         * sets it directly.
         */
        var position = CameraPosition(LatLng(0.0, 0.0), 10f, 0f, 0f)

        val map = GoogleMap(mock(IGoogleMapDelegate::class.java) { inv ->
            val a = inv.arguments
            when (inv.method.name) {
                "addMarker" -> newMarker(a[0] as MarkerOptions)
                "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" -> {
                    // When the last argument is a zzc, onFinish is called at once, so code waiting
                    // on the animation continues within the same call.
                    cameraMoves += ObjectWrapper.unwrap(a[0] as IObjectWrapper) as Camera
                    (a.last() as? zzc)?.onFinish(); null
                }
                "clear" -> { delegates.values.forEach { it.remove() }; null }
                "getCameraPosition" -> position
                "setMapType" -> { mapType = a[0] as Int; null }
                "getMapType" -> mapType
                "getUiSettings" -> mock(IUiSettingsDelegate::class.java)
                "getProjection" -> mock(IProjectionDelegate::class.java) { p ->
                    when (p.method.name) {
                        "getVisibleRegion" -> LatLngBounds(LatLng(-85.0, -179.9), LatLng(85.0, 179.9)).let {
                            // nearLeft is the southwest and farRight the northeast. The region
                            // spans latitude -85 to 85 and longitude -179.9 to 179.9, so ordinary
                            // positions fall inside it.
                            VisibleRegion(it.southwest, LatLng(it.southwest.latitude, it.northeast.longitude),
                                LatLng(it.northeast.latitude, it.southwest.longitude), it.northeast, it)
                        }
                        "toScreenLocation" -> ObjectWrapper.wrap(Point(0, 0))
                        else -> RETURNS_DEFAULTS.answer(p)
                    }
                }
                else -> when {
                    // Checked before the generic setter rule, because setInfoWindowAdapter also
                    // starts with "set" and takes one argument.
                    inv.method.name.startsWith("setOn") || inv.method.name == "setInfoWindowAdapter" -> { listeners[inv.method.name] = a[0]; null }
                    // For example, setTrafficEnabled(true) stores settings["TrafficEnabled"] =
                    // true.
                    inv.method.name.startsWith("set") && a.size == 1 -> { settings[inv.method.name.removePrefix("set")] = a[0]; null }
                    // Reads back what the matching setter stored. An unset name gets Mockito's
                    // default, which is false for a Boolean.
                    inv.method.name.startsWith("is") -> settings[inv.method.name.removePrefix("is")] ?: RETURNS_DEFAULTS.answer(inv)
                    else -> RETURNS_DEFAULTS.answer(inv)
                }
            }
        })

        /** Markers on the map now (added and not removed), in the order they were added. */
        val markers: List<Marker> get() = delegates.filter { it.value.isVisible }.keys.toList()

        /** Taps a marker as the map does: the marker click listener, whose result says whether it was consumed. */
        fun clickMarker(marker: Marker): Boolean = (listeners["setOnMarkerClickListener"] as zzar).zza(delegates.getValue(marker))

        /**
         * Fails if no info window click listener was set or if the marker was not added through
         * this map.
         */
        fun clickInfoWindow(marker: Marker) = (listeners["setOnInfoWindowClickListener"] as zzab).zze(delegates.getValue(marker))

        /** The view the info window adapter gives for [marker]: getInfoWindow, else getInfoContents. */
        fun infoWindow(marker: Marker): View? = (listeners["setInfoWindowAdapter"] as zzh).let {
            (ObjectWrapper.unwrap<View?>(it.zzh(delegates.getValue(marker))) ?: ObjectWrapper.unwrap<View?>(it.zzi(delegates.getValue(marker))))
        }

        /**
         * Fails if the code under test set no camera idle listener.
         */
        fun cameraIdle() = (listeners["setOnCameraIdleListener"] as zzn).onCameraIdle()

        private fun newMarker(o: MarkerOptions): zzt {
            // Keys match the property names, so the generic get, set and is rules below read and
            // write them. For example, setSnippet("x") makes getSnippet return "x".
            val state = hashMapOf<String, Any?>("Title" to o.title, "Snippet" to o.snippet, "Position" to o.position,
                "Visible" to o.isVisible, "Alpha" to o.alpha, "InfoWindowShown" to false)
            // lateinit because the answer refers to self, which exists only once mock returns.
            lateinit var self: zzt
            self = mock(zzt::class.java) { inv ->
                val n = inv.method.name
                val a = inv.arguments
                when {
                    // With one argument, answers whether it is this same mock. Otherwise, answers
                    // with this mock's identity hash.
                    n == "zzj" -> if (a.size == 1) a[0] === self else System.identityHashCode(self)
                    // Each marker gets a distinct id, "m" followed by its identity hash.
                    n == "getId" -> "m" + System.identityHashCode(self)
                    // Hides the marker without dropping it, so markers no longer lists it but
                    // delegates still hold it.
                    n == "remove" -> { state["Visible"] = false; null }
                    n == "showInfoWindow" || n == "hideInfoWindow" -> { state["InfoWindowShown"] = n == "showInfoWindow"; null }
                    n == "zze" -> { state["Tag"] = a[0]; null }
                    n == "zzk" -> state["Tag"]
                    // The named cases above are matched first, so only other one-argument set
                    // calls land here.
                    n.startsWith("set") && a.size == 1 -> { state[n.removePrefix("set")] = a[0]; null }
                    // For example, isVisible reads "Visible" and getPosition reads "Position".
                    // Missing keys fall back to Mockito defaults.
                    n.startsWith("get") || n.startsWith("is") -> state[n.removePrefix("get").removePrefix("is")] ?: RETURNS_DEFAULTS.answer(inv)
                    else -> RETURNS_DEFAULTS.answer(inv)
                }
            }
            // A new Marker wrapping the mock becomes the key. Tests pass back Markers taken from
            // markers.
            delegates[Marker(self)] = self
            return self
        }
    }
}
