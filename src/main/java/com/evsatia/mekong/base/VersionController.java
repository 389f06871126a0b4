/*
 * Parses four-part dotted version strings into numbers and compares two of them; parse builds an
 * instance, needUpdate says whether this one is older, and toString joins the parts again. beta
 * starts at Integer.MAX_VALUE and nothing here reads it.
 */
package com.evsatia.mekong.base;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionController {
	Integer major;
	int minor, rev, rev2;
	int beta = Integer.MAX_VALUE;

	public boolean needUpdate(VersionController o) {
		// compare parts in order; a lower part only matters while all higher parts are equal
		if (major.intValue() != o.major.intValue()) return major < o.major;
		if (minor != o.minor) return minor < o.minor;
		if (rev != o.rev) return rev < o.rev;
		return rev2 < o.rev2;
	}

	public static VersionController parse(String str) {
		// The string must hold three dots to match; "1.2.3" throws IllegalArgumentException, while
		// "1.2.3." matches with group 4 null, so parseInt below throws NumberFormatException.
		Matcher m = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)?").matcher(str);
		if(!m.matches())	throw new IllegalArgumentException("Malformed FW version");
		VersionController vc=new VersionController();
		vc.major= Integer.parseInt(m.group(1));
		vc.minor= Integer.parseInt(m.group(2));
		vc.rev= Integer.parseInt(m.group(3));
		vc.rev2= Integer.parseInt(m.group(4));
		return vc;
	}

	public String toString() {
		return major + "." + minor + "." + rev + "."+ rev2 ;
	}
}
