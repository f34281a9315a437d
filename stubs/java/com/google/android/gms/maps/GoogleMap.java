// Stands in for the maps library's GoogleMap under its plain name; the same map as c.
package com.google.android.gms.maps;

public class GoogleMap extends c {
}
