/*
 * Turns a HEALPix density map read from FITS into a VOTable of footprints, one polygon per cell
 * whose value is positive after regrading to mNside in nested order. The corners of each kept cell
 * are read as galactic coordinates, converted to ICRS RA/Dec and stored with their midpoint in an
 * HpxCell, and the file is written only after every cell has been gathered. process writes a table
 * of cell centres whose FoVRef column names a later RESOURCE per cell holding the polygon in
 * arcsec offsets. process2, which main runs, writes one RESOURCE with one vertex TABLE per cell.
 * HpxCell ids come from the static globalId counter shared by every instance.
 */
package cds.hpx2fp;

import healpix.core.HealpixIndex;
import healpix.core.dm.HealpixMap;
import healpix.fits.Fits2HealpixMapImp;
import healpix.tools.SpatialVector;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class HPXToFootprint {

	private File mDensityMap;
	private File mOutput;
	private int mNside = 16;
	
	
	public HPXToFootprint(File densityMap, File output) {
		mDensityMap     = densityMap;
		mOutput         = output;
	}


	public int getmNside() {
		return mNside;
	}


	public void setmNside(int mNside) {
		this.mNside = mNside;
	}
	
	/**
	 * A failed FITS read stops at once, while a failure on one pixel only drops that cell. The
	 * centres RESOURCE comes first, then one footprint RESOURCE per cell in the same order.
	 */
	public void process() {
		HealpixMap hpxMap = null;
		try {
			hpxMap = new Fits2HealpixMapImp().fits2map(mDensityMap.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Regrading comes before the scheme switch so that the loop index npix is a nested index
		// at mNside, matching corners_nest on an index built for the same mNside.
		hpxMap = hpxMap.regrade(mNside);
		hpxMap.setScheme(healpix.core.dm.AbstractHealpixMap.Scheme.NESTED);
		// Only the first column of the map is scanned; its length is the pixel count at mNside.
		double[] data = hpxMap.getMapItemData()[0];
		HealpixIndex hpxIdx = null;
		try {
			hpxIdx = new HealpixIndex(mNside);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ArrayList<HpxCell> hpxCells = new ArrayList<HpxCell>();
		int nb = 0;

		for (int npix = 0; npix < data.length; npix++) {
			double d = data[npix];
			// Zero and negative values leave the cell out.
			if (d > 0) {
				nb++;
				try {
					// The ra() and dec() of each corner vector are passed below as galactic
					// longitude and latitude and come back as ICRS RA and Dec in degrees.
					SpatialVector[] c = hpxIdx.corners_nest(npix, 1);
					ArrayList<double[]> corners = new ArrayList<double[]>();
					for (int i = 0; i < c.length; i++) {
						double[] radec = Utils.GalacticToRaDec(c[i].ra(), c[i].dec());
						// RAs are kept within 180 degrees of the first corner's, so a cell across RA 0
						// keeps its shape and its centre.
						if (i > 0) radec[0] -= 360.0 * Math.rint((radec[0] - corners.get(0)[0]) / 360.0);
						corners.add(new double[] { radec[0], radec[1] });
					}
					// The centre is the midpoint of corners 0 and 2 after unwrapping, so it may
					// lie outside [0,360); e.g. corners at RA 359.5 and 0.5 (unwrapped to 360.5)
					// give 360.0, which writePosition prints as 0.0.
					Point2D.Double center = new Point2D.Double(
							(corners.get(0)[0] + corners.get(2)[0]) / 2.0, 
							(corners.get(0)[1] + corners.get(2)[1]) / 2.0);
					hpxCells.add(new HpxCell(corners, center));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Now that hpx cells have been selected
		//  write output file
		FileWriter fw = null;
		try {
			fw = new FileWriter(mOutput);
			// The first RESOURCE holds one row per cell: RA, Dec, the FoVRef naming that cell's
			// footprint RESOURCE, and a position angle fixed at 0.0.
			fw.write(
					"<?xml version='1.0' encoding='utf-8'?>\n" +
					"<VOTABLE version='1.1' xsi:schemaLocation='http://www.ivoa.net/xml/VOTable/v1.1' xmlns='http://www.ivoa.net/xml/VOTable/v1.1' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>\n"+
					"<RESOURCE>\n"+
					"<TABLE>\n"+
					"<FIELD ID='RA'  name='ra' datatype='double' unit='deg' ucd='pos.eq.ra' utype=\"stc:AstroCoordSys/SpaceFrame/OffsetCenter[1]\" />\n"+
					"<FIELD ID='DEC' name='dec' datatype='double' unit='deg' ucd='pos.eq.dec' utype=\"stc:AstroCoordSys/SpaceFrame/OffsetCenter[2]\" />\n"+
					"<FIELD name='FoVRef' datatype='char' arraysize='*' utype=\"dal:footprint.geom.id\" type='hidden' />\n"+
					"<FIELD name='PosAngle' ucd='pos.posAng' type='hidden'  />\n" +
					"<DATA>\n" +
					"<TABLEDATA>\n"
				);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		System.out.println(hpxCells.size());
		Iterator<HpxCell> it  = hpxCells.iterator();
		while (it.hasNext()) {
			HpxCell cell = it.next();
			cell.writePosition(fw);
		}
		try {
			// The centres table and its RESOURCE are closed here, before the footprint RESOURCEs,
			// which sit directly under VOTABLE.
			fw.write(
					"</TABLEDATA>\n" +
					"</DATA>\n" +
					"</TABLE>\n" +
					"</RESOURCE>\n\n");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		// This second pass goes over the same list in the same order, so each footprint RESOURCE
		// ID matches a FoVRef value already written.
		it  = hpxCells.iterator();
		while (it.hasNext()) {
			HpxCell cell = it.next();
			cell.writeFootprint(fw);
		}
		try {
			fw.write("</VOTABLE>");
			fw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
	}
	
	/**
	 * Shared by all instances and never reset, so ids keep rising across calls of process and
	 * process2 within one run.
	 */
	static int globalId = 0;


	/**
	 * One selected cell: its unwrapped RA/Dec corners in degrees, their midpoint, and an id that
	 * ties its centre row to its footprint.
	 */
	class HpxCell {
		int id = globalId++;
		ArrayList<double[]> corners;
		Point2D center;
		
		HpxCell(ArrayList<double[]> corners, Point2D.Double center) {
			this.corners = corners;
			this.center = center;
		}
		
		String getFovId() {
			return "FoV" + id;
		}
		
		void writePosition(FileWriter fw) {
			try {
				// Adding 360 before the modulo maps centres from -360 upward into [0,360); e.g.
				// -0.25 gives 359.75 and 360.5 gives 0.5.
				fw.write("<TR><TD>" + (center.getX() + 360.0) % 360.0 + "</TD><TD>" + center.getY() + "</TD><TD>" + getFovId() + "</TD><TD>0.0</TD></TR>\n");
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return;
			}		
		}
		
		void writeFootprint(FileWriter fw) {
			writePolygonFP(center, getFovId(), corners, fw);
		}
		
		/**
		 * Writes only a vertex TABLE, with no RESOURCE or ID around it; process2 places all of
		 * these inside its single RESOURCE.
		 */
		void writeFootprintTable(FileWriter fw) {
			Iterator<double[]> segments = corners.iterator();
			try {
				fw.write("\n" +
						"<TABLE utype='dal:footprint.geom.segment'>\n" +
						"<PARAM name='Shape' datatype='char' arraysize='*' utype='dal:footprint.geom.segment.shape' value='Polygon'/>\n" +
						"<FIELD name='xPtPosition' datatype='double' utype='stc:AstroCoordArea.Polygon.Vertex.Position.C1' unit='arcsec'/>\n" +
						"<FIELD name='yPtPosition' datatype='double' utype='stc:AstroCoordArea.Polygon.Vertex.Position.C2' unit='arcsec'/>\n" +
						"<DATA>\n" +
						"<TABLEDATA>\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
			while (segments.hasNext()) {
				double[] point = segments.next();
				try {
					// Offsets are plain degree differences times 3600; e.g. a corner at RA 360.5
					// against a centre at 360.0 gives 1800 arcsec.
					fw.write("<TR><TD>" + 3600.0*(point[0]-center.getX()) + "</TD><TD>" + 3600.0*(point[1]-center.getY()) + "</TD></TR>\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				fw.write("</TABLEDATA>\n" +
						"</DATA>\n" +
						"</TABLE>\n\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Wraps the same vertex rows as writeFootprintTable in a RESOURCE whose ID is the cell's FoV
	 * id, with a TAN projection and a zero position angle. A write error is printed and the
	 * remaining parts are still written.
	 */
	private void writePolygonFP(Point2D center, String id, ArrayList<double[]> polygone, FileWriter fw) {
		Iterator<double[]> segments = polygone.iterator();
		try {
			fw.write(
					"<RESOURCE  ID='" + id + "' utype='char:SpatialAxis.coverage.support'>\n" + 
					"<PARAM name='Frame' datatype='char' arraysize='*' utype='stc:AstroCoordSystem.CoordFrame.CARTESIAN' value='' />\n" + 
					"<PARAM name='Projection' datatype='char' arraysize='*' utype='stc:AstroCoordSystem.CoordFrame.Cart2DRefFrame.projection' value='TAN'/>\n" + 
					"<PARAM name='Position Angle' datatype='double' utype='stc:AstroCoordSystem.CoordFrame.Cart2DRefFrame.Transform2.PosAngle' unit='deg' value='0.00000'/>\n" + 
					"<TABLE utype='dal:footprint.geom.segment'>\n" + 
					"<PARAM name='Shape' datatype='char' arraysize='*' utype='dal:footprint.geom.segment.shape' value='Polygon'/>\n" + 
					"<FIELD name='xPtPosition' datatype='double' utype='stc:AstroCoordArea.Polygon.Vertex.Position.C1' unit='arcsec'/>\n" + 
					"<FIELD name='yPtPosition' datatype='double' utype='stc:AstroCoordArea.Polygon.Vertex.Position.C2' unit='arcsec'/>\n" + 
					"<DATA>\n" + 
					"<TABLEDATA>\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		while (segments.hasNext()) {
			double[] point = segments.next();
			try {
				fw.write("<TR><TD>" + 3600.0*(point[0]-center.getX()) + "</TD><TD>" + 3600.0*(point[1]-center.getY()) + "</TD></TR>\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fw.write(  
					"</TABLEDATA>\n" + 
					"</DATA>\n" + 
					"</TABLE>\n" + 
					"</RESOURCE>\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects cells the same way process does, but writes them as one RESOURCE with a fixed
	 * centre of 00 00 00 and one TABLE per cell; the output has no centre table and no FoV ids.
	 */
	public void process2() {
		HealpixMap hpxMap = null;
		try {
			hpxMap = new Fits2HealpixMapImp().fits2map(mDensityMap.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		hpxMap = hpxMap.regrade(mNside);
		hpxMap.setScheme(healpix.core.dm.AbstractHealpixMap.Scheme.NESTED);
		double[] data = hpxMap.getMapItemData()[0];
		HealpixIndex hpxIdx = null;
		try {
			hpxIdx = new HealpixIndex(mNside);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ArrayList<HpxCell> hpxCells = new ArrayList<HpxCell>();
		int nb = 0;

		for (int npix = 0; npix < data.length; npix++) {
			double d = data[npix];
			if (d > 0) {
				nb++;
				try {
					SpatialVector[] c = hpxIdx.corners_nest(npix, 1);
					ArrayList<double[]> corners = new ArrayList<double[]>();
					for (int i = 0; i < c.length; i++) {
						double[] radec = Utils.GalacticToRaDec(c[i].ra(), c[i].dec());
						if (i > 0) radec[0] -= 360.0 * Math.rint((radec[0] - corners.get(0)[0]) / 360.0);
						corners.add(new double[] { radec[0], radec[1] });
					}
					Point2D.Double center = new Point2D.Double(
							(corners.get(0)[0] + corners.get(2)[0]) / 2.0, 
							(corners.get(0)[1] + corners.get(2)[1]) / 2.0);
					hpxCells.add(new HpxCell(corners, center));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Now that hpx cells have been selected
		//  write output file
		FileWriter fw = null;
		try {
			fw = new FileWriter(mOutput);
			fw.write(
					"<?xml version='1.0' encoding='utf-8'?>\n" +
					"<VOTABLE version='1.1' xsi:schemaLocation='http://www.ivoa.net/xml/VOTable/v1.1' xmlns='http://www.ivoa.net/xml/VOTable/v1.1' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>\n" + 
					"<RESOURCE ID='TestFP' utype=\"dal:footprint.geom\">\n" +
					"<PARAM name='reference frame' value='' datatype='char' utype='stc:AstroCoordSystem.CoordFrame.SPHERICAL' />\n" + 
					"<PARAM name='raCenter' value='00 00 00' datatype='char' arraysize='*' utype='stc:AstroCoordSystem.CoordFrame.CoordRefPos.Position2D.Value2.C1' ucd='pos.eq.ra;meta.main' />\n" + 
					"<PARAM name='decCenter' value='+00 00 00' datatype='char' arraysize='*' utype='stc:AstroCoordSystem.CoordFrame.CoordRefPos.Position2D.Value2.C2' ucd='pos.eq.dec;meta.main' />\n" + 
					"<PARAM name='rotation angle' value='0' datatype='float' utype='stc:CoordFrame.Cart2DRefFrame.Transform2.PosAngle'/>\n");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		Iterator<HpxCell> it  = hpxCells.iterator();
		while (it.hasNext()) {
			HpxCell cell = it.next();
			cell.writeFootprintTable(fw);
		}
		try {
			fw.write("</RESOURCE>\n</VOTABLE>");
			fw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
	}

	public static void main(String[] args) {
		File densityMap = new File(args[0]);
		File output     = new File(args[1]);
		
		HPXToFootprint hpx2fp = new HPXToFootprint(densityMap, output);
		try {
			// A missing or non-numeric third argument is printed, and the default nside of 16 is
			// kept.
			hpx2fp.setmNside(Integer.parseInt(args[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// From the command line, only the single-RESOURCE layout of process2 is produced.
		hpx2fp.process2();
	}

}
