package cds.hpx2fp;

import cds.astro.Astrocoo;
import cds.astro.Astroframe;
import cds.astro.Galactic;
import cds.astro.ICRS;

import java.util.Vector;

public class Utils {

	/*******************************************************************************
  Split des chaines.
	 *******************************************************************************/

	/** Split the string <I>s</I> by using the separator(s) <I>sep</I>.
	 * The separator(s) contained between the character <I>c1</I>
	 * and <i>c2</I> are ignored.
	 * @param s The string to cut
	 * @param sep The separator(s)
	 * @param c1 The first ignoring character
	 * @param c2 The last ignoring character
	 * @param trim set trim mode
	 * @return An array containing tokens
	 */
	public static String[] split(String s, String sep, char c1, char c2, boolean trim) {
		if( s==null ) return null;
		char[] c = s.toCharArray();
		Vector v = new Vector();
		StringBuffer sb = new StringBuffer();
		int nbC1=0;
		int nbC2=0;

		for( int i=0; i<c.length; i++ ) {
			if( c[i]==c1 ) nbC1++;
			if( c[i]==c2 ) nbC2++;
			// A separator splits only while the c1 and c2 counts are equal. When c1 == c2 both
			// counts always rise together, so no separator is protected.
			if( sep.indexOf(c[i])>=0  && nbC1==nbC2) {
				// Consecutive separators yield no empty token. In trim mode a blank token is still
				// added, as "".
				if( sb.length()>0 ) v.addElement( trim ? sb.toString().trim() : sb.toString());
				sb = new StringBuffer();
			} else sb.append( c[i] );
		}
		if( sb.length()>0 ) v.addElement( trim ? sb.toString().trim() : sb.toString() );

		String[] tokens  = new String[v.size()];
		v.copyInto(tokens);

		v = null;
		return tokens;
	}
	
	/**
	 * Both guards are '@', so this splits on every separator character. Example: split("a,,b",
	 * ",") gives {"a","b"}.
	 */
	public static String[] split(String s, String sep) { return split(s,sep,'@','@'); }
	public static String[] split(String s, String sep, char c1, char c2) { return split(s,sep,c1,c2,false); }

	/**
	 * Returns {theta, phi} in radians, theta being colatitude: lat 90 gives theta 0.
	 */
	public static double[] LonLatToPolar(double lon, double lat) {
		double[] res = new double[] { 0.0, 0.0 };
		double theta = Math.PI / 2.0 - Math.toRadians( lat );
		double phi = Math.toRadians( lon );

		res[0] = theta;
		res[1] = phi;
		return res;
	}

	final static Astroframe GAL = new Galactic();
	final static Astroframe ICRS = new ICRS();
	final static Astrocoo EQU_ICRS = new Astrocoo(ICRS);
	final static Astrocoo COO_GAL  = new Astrocoo(GAL);
	public static double[] RaDecToGalactic(double ra, double dec) {
		double[] res = new double[] { 0.0, 0.0 };
		// Works on a clone so the shared static template is never modified.
		Astrocoo  coo = (Astrocoo) EQU_ICRS.clone();
		coo.set(ra, dec);
		coo.convertTo(GAL);
		res[0] = coo.getLon();
		res[1] = coo.getLat();
		return res;
	}

	public static double[] GalacticToRaDec(double lon, double lat) {
		double[] res = new double[] { 0.0, 0.0 };
		Astrocoo  coo = (Astrocoo) COO_GAL.clone();
		coo.set(lon, lat);
		coo.convertTo(ICRS);
		res[0] = coo.getLon();
		res[1] = coo.getLat();
		return res;
	}

}
