package com.drasaren.drasaren_commercial;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a real GoogleMap over a delegate that plays the part of Play services' map
 * renderer, which these machines lack (SupportMapFragment shows "won't run without Google Play
 * services" and never calls onMapReady). The delegate records the MarkerOptions it is given and
 * answers every interface-typed call with another such delegate. Like the renderer, it refuses the
 * My Location layer without a location permission. Creating one also initialises
 * CameraUpdateFactory, as MapsInitializer does with Play services (zza is play-services-maps
 * 19.0.0's name for that setter).
 */
public final class FakeGoogleMap {

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final GoogleMap map;

    public FakeGoogleMap() {
        map = new GoogleMap(delegate(IGoogleMapDelegate.class));
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class));
    }

    private <T> T delegate(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("setMyLocationEnabled") && Boolean.TRUE.equals(args[0])
                    && RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            if (args != null && args.length == 1 && args[0] instanceof MarkerOptions) {
                markers.add((MarkerOptions) args[0]);
            }
            Class<?> r = method.getReturnType();
            if (r.isInterface()) return delegate(r);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        }));
    }
}
