/*
 * Reads one string and splits it into the strings array with the inherited splitStrings.
 */
package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.Loadable;

public final class StringTable extends Loadable {

    public String[] strings;

    @Override
    public final void load(DataReader reader) {

        this.strings = splitStrings(reader.readString());
    }

}
