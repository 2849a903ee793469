/*
 * Decode runs readAclEntries on a TapStreamReader over the body bytes. Encode runs writeAclEntries
 * on a fresh TapStreamWriter and returns the bytes it collected.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readAclEntries
import com.gartaria.android.device.device.impl.frame.writeAclEntries
import com.gartaria.android.device.device.impl.model.AclEntries

/** AclEntries body, laid out by readAclEntries/writeAclEntries. */
class AclEntriesConverter : FrameConverter<AclEntries>(TapStreamReader::readAclEntries, TapStreamWriter::writeAclEntries) {
    /**
     * The converter keeps no state between calls, so callers share instance().
     */
    companion object : SharedInstance<AclEntriesConverter>(::AclEntriesConverter)
}
