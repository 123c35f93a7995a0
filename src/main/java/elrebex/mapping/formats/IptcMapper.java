/*
 * Copies IPTC text fields such as caption, by-line, location, credit, keywords and release data to
 * IptcTag keys. It works on a GenericTagBuilder from the inherited convert, in one chained
 * populate call with no value conversions.
 */
package elrebex.mapping.formats;

import com.drew.metadata.iptc.IptcDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.IptcTag;
import elrebex.model.tags.GenericTagBuilder;

public final class IptcMapper extends DirectoryTagMapper<IptcDirectory> {

    public IptcMapper() {
        super(IptcDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<IptcDirectory> tagBuilder) {
        // Every entry goes through putStringTags, including the date and time fields, and not
        // through the date methods the EXIF mappers use for timestamps. A few target keys are
        // named differently from their sources: CAPTION_WRITER maps to WRITER,
        // APPLICATION_RECORD_VERSION to RECORD_VERSION, and COUNTRY_OR_PRIMARY_LOCATION_NAME to
        // COUNTRY_OR_PRIMARY_LOCATION.
        tagBuilder.putStringTags(IptcDirectory.TAG_CAPTION, IptcTag.CAPTION)
                .putStringTags(IptcDirectory.TAG_BY_LINE, IptcTag.BY_LINE)
                .putStringTags(IptcDirectory.TAG_BY_LINE_TITLE, IptcTag.BY_LINE_TITLE)
                .putStringTags(IptcDirectory.TAG_CATEGORY, IptcTag.CATEGORY)
                .putStringTags(IptcDirectory.TAG_CITY, IptcTag.CITY)
                .putStringTags(IptcDirectory.TAG_COPYRIGHT_NOTICE, IptcTag.COPYRIGHT_NOTICE)
                .putStringTags(IptcDirectory.TAG_COUNTRY_OR_PRIMARY_LOCATION_NAME, IptcTag.COUNTRY_OR_PRIMARY_LOCATION)
                .putStringTags(IptcDirectory.TAG_CREDIT, IptcTag.CREDIT)
                .putStringTags(IptcDirectory.TAG_DATE_CREATED, IptcTag.DATE_CREATED)
                .putStringTags(IptcDirectory.TAG_HEADLINE, IptcTag.HEADLINE)
                .putStringTags(IptcDirectory.TAG_KEYWORDS, IptcTag.KEYWORDS)
                .putStringTags(IptcDirectory.TAG_OBJECT_NAME, IptcTag.OBJECT_NAME)
                .putStringTags(IptcDirectory.TAG_SOURCE, IptcTag.SOURCE)
                .putStringTags(IptcDirectory.TAG_TIME_CREATED, IptcTag.TIME_CREATED)
                .putStringTags(IptcDirectory.TAG_ORIGINAL_TRANSMISSION_REFERENCE, IptcTag.ORIGINAL_TRANSMISSION_REFERENCE)
                .putStringTags(IptcDirectory.TAG_ORIGINATING_PROGRAM, IptcTag.ORIGINATING_PROGRAM)
                .putStringTags(IptcDirectory.TAG_PROVINCE_OR_STATE, IptcTag.PROVINCE_OR_STATE)
                .putStringTags(IptcDirectory.TAG_APPLICATION_RECORD_VERSION, IptcTag.RECORD_VERSION)
                .putStringTags(IptcDirectory.TAG_RELEASE_DATE, IptcTag.RELEASE_DATE)
                .putStringTags(IptcDirectory.TAG_RELEASE_TIME, IptcTag.RELEASE_TIME)
                .putStringTags(IptcDirectory.TAG_CAPTION_WRITER, IptcTag.WRITER);
    }
}
