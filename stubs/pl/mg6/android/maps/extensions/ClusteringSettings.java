// Stand-in for android-maps-extensions (pl.mg6.android.maps.extensions), which no package
// registry serves under this package: the cluster icon callback that IconProvider implements.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.MarkerOptions;

public class ClusteringSettings {

	public interface IconDataProvider {
		MarkerOptions getIconData(int markersCount);
	}
}
