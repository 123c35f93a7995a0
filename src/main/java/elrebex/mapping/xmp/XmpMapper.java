/*
 * Maps XMP properties, addressed by path, to XMP tags. The city, country and province of the first
 * shown location are copied as text, and the rating number is turned into a row of symbols.
 */
package elrebex.mapping.xmp;

import com.drew.metadata.xmp.XmpDirectory;

import elrebex.mapping.ConvertingTagMapper;
import elrebex.model.tag.XmpTag;
import elrebex.model.tags.XmpTagBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmpMapper extends ConvertingTagMapper<XmpDirectory, XmpTagBuilder> {
	private static final Logger logger = LoggerFactory.getLogger(XmpDirectory.class);

	public XmpMapper() {
		super(XmpDirectory.class, XmpTagBuilder::of);
	}

	@Override
	public void populate(XmpTagBuilder builder) {
		builder
			.putXmpString("Iptc4xmpExt:LocationShown[1]/Iptc4xmpExt:City", XmpTag.IPTC4_LOCATION_SHOWN_CITY)
			.putXmpString("Iptc4xmpExt:LocationShown[1]/Iptc4xmpExt:CountryName", XmpTag.IPTC4_LOCATION_SHOWN_COUNTRY_NAME)
			.putXmpString("Iptc4xmpExt:LocationShown[1]/Iptc4xmpExt:ProvinceState", XmpTag.IPTC4_LOCATION_SHOWN_PROVINCE_STATE)
			.putXmpEdited("xmp:Rating", XmpTag.RATING,
					ratingValue -> {
						try {
							// The cast drops any fraction, so "3.0" and "3.7" both give 3, shown
							// as three stars after trim removes the last space; 0 gives an empty
							// string.
							int stars = (int) Double.parseDouble(ratingValue);
							if (stars == -1) {
								return "⚑";
							}
							return "✪ ".repeat(stars).trim();
						} catch (NumberFormatException e) {
							// Text that is not a number is logged and yields null instead of a
							// rating.
							logger.warn(e.getMessage(), e);
							return null;
						}
					});
	}
}
