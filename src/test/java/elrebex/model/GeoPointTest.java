/*
 * Checks GeoPoint.parse: a signed latitude and longitude prefix is read with leading zeros dropped
 * and the altitude ignored, and other text gives empty.
 */
package elrebex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class GeoPointTest {

    @Test
    void parsesIso6709DegreesAndRejectsOtherText() {
        assertEquals(Optional.of(new GeoPoint(48.8577, 2.295)), GeoPoint.parse("+48.8577+002.2950+035.000/"));
        assertEquals(Optional.of(new GeoPoint(-33.8688, -151.2093)), GeoPoint.parse("-33.8688-151.2093/"));
        assertEquals(Optional.empty(), GeoPoint.parse("Paris"));
    }
}
