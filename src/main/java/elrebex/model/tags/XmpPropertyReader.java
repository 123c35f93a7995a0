/*
 * Looks up XMP property values by name in the map taken from a metadata-extractor XmpDirectory at
 * construction.
 */
package elrebex.model.tags;

import com.drew.metadata.xmp.XmpDirectory;

import java.util.Map;
import java.util.Optional;

final class XmpPropertyReader {

	private Map<String, String> properties;

	public XmpPropertyReader(XmpTagBuilder builder, XmpDirectory directory) {
		properties = directory.getXmpProperties();
	}

	public Optional<String> findProperty(String name) {
		return Optional.ofNullable(properties.get(name));
	}
}
