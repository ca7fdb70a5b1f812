package healpix.core.dm;

/** Stand-in for the HEALPix map base class: holds the pixel ordering schemes. */
public abstract class AbstractHealpixMap {

	public enum Scheme {
		NESTED, RING
	}
}
