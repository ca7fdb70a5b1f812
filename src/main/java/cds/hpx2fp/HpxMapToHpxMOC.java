/*
 * Turns a HEALPix map read from FITS into a MOC: cells with a non-zero value at the chosen nside
 * are selected in nested order, then merged upward wherever all four children of a parent are
 * selected. processFor works from nside toward coarser levels by halving and keeps the unmerged
 * cells of each level in nsideToIndices. save then adds every stored level to a HealpixMoc and
 * writes it, so processFor has to run first, as doProcessAndSave does.
 */
package cds.hpx2fp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 
 * This class processes HEALPix maps and converts them into HEALPix MOC.
 * 
 */

public class HpxMapToHpxMOC {
	/**
	 * Starting resolution; for a power of two, processFor halves it at each level and stops at 2,
	 * so the stored levels are nside, nside/2, and so on down to 2.
	 */
	private int nside = 16;

	// Tree indexed by HEALPix nside
	private TreeMap<Integer, ArrayList<Long>> nsideToIndices = new TreeMap<Integer, ArrayList<Long>>();

	public int getmNside() {
		return nside;
	}

	public void setmNside(int mNside) {
		this.nside = mNside;
	}

	public void processAndSave(File hpxMapFile, File output) {
		healpix.core.dm.HealpixMap hpxMap = null;
		try {
			hpxMap = new healpix.fits.Fits2HealpixMapImp().fits2map(hpxMapFile
					.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		System.out.println("NESTED/RING? " + hpxMap.getScheme());
		// processAndSave always writes FITS; ASCII output is reached only through
		// doProcessAndSave.
		doProcessAndSave(hpxMap, output, false);
	}

	/**
	 * Create a MOC from a HEALPix map
	 * 
	 * @param hpxMap
	 *            Map object
	 * @param output
	 *            output file path
	 * @param inAscii
	 *            flag indicating whether the output should be saved as an ASCII
	 *            file
	 */
	public void doProcessAndSave(healpix.core.dm.HealpixMap hpxMap, File output,
			boolean inAscii) {
		// The children arithmetic in processFor relies on nested numbering, hence the scheme
		// switch after regrading. Levels of an earlier map are dropped first.
		nsideToIndices.clear();
		hpxMap = hpxMap.regrade(nside);

		hpxMap.setScheme(healpix.core.dm.AbstractHealpixMap.Scheme.NESTED);
		double[] data = hpxMap.getMapItemData()[0];
		boolean[] cells = new boolean[data.length];
		for (int i = 0; i < data.length; i++) {
			cells[i] = (data[i] != 0); // All cells with a non-zero count are selected
		}
		processFor(nside, cells);

		save(output, inAscii);
	}

	private int getNbTrue(boolean[] flags) {
		int n = 0;
		for (boolean b : flags) {
			if (b) {
				n++;
			}
		}
		return n;
	}

	private ArrayList<Long> getTrueIndexes(boolean[] flags) {
		ArrayList<Long> l = new ArrayList<Long>();
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				l.add(Long.valueOf(i));
			}
		}
		return l;
	}

	// Recursive cell processing
	private void processFor(int nside, boolean[] cells) {
		// Upper level nside
		int upperLevelNside = nside / 2;

		// An empty selection ends the recursion without storing this level or any coarser one.
		int nbTrue = getNbTrue(cells);
		if (nbTrue == 0) {
			return;
		}
		// Nside 2 is the coarsest level kept: every remaining cell is stored as it is, and no
		// merge into nside 1 is tried.
		if (nside == 2) {
			System.out.println("\nNSIDE: " + nside);
			try {
				System.out.println("nb cells: " + nbTrue + "/"
						+ healpix.core.HealpixIndex.nside2Npix(nside)
						+ "\n\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
			nsideToIndices.put(nside, getTrueIndexes(cells));

			System.out.println("\n\n");
			return;
		}
		int nbCells = 0;
		try {
			// The parent level has a quarter as many cells, 12*(nside/2)^2, one for each group of
			// four children.
			nbCells = (int) healpix.core.HealpixIndex
					.nside2Npix(upperLevelNside);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		boolean[] cellsUpperLevel = new boolean[nbCells];
		for (int i = 0; i < cellsUpperLevel.length; i++) {
			cellsUpperLevel[i] = false;
		}
		int nbRemoved = 0;
		for (int ipix = 0; ipix < nbCells; ipix++) {
			if (ipix % 100 == 0) {
				if (ipix % 8000 == 0) {
					System.out.print("\n");
				}
				System.out.print(".");
			}
			// In nested numbering the children of parent ipix are 4*ipix to 4*ipix+3; e.g. at
			// nside 4, parent 5 covers 20 to 23, and if all four are set they are cleared and cell
			// 5 is set at nside 2.
			int[] children = new int[4];
			for (int i = 0; i < 4; i++) {
				children[i] = ipix * 4 + i;
			}
			if (cells[children[0]] && cells[children[1]] && cells[children[2]]
					&& cells[children[3]]) {
				cells[children[0]] = cells[children[1]] = cells[children[2]] = cells[children[3]] = false;
				nbRemoved += 4;
				cellsUpperLevel[ipix] = true;
			}
		}
		System.out.println("\nNSIDE: " + nside);
		try {
			System.out.println("nb cells: " + getNbTrue(cells) + "/"
					+ healpix.core.HealpixIndex.nside2Npix(nside));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the cells left after merging are stored, so no area is listed at two levels.
		nsideToIndices.put(nside, getTrueIndexes(cells));
		processFor(upperLevelNside, cellsUpperLevel);
	}

	private void save(File output, boolean inAscii) {
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(output))) {

			cds.moc.HealpixMoc moc = new cds.moc.HealpixMoc();
			moc.setCheckUnicity(true);
			moc.setCoordSys("C");

			// TreeMap keys come out in ascending nside, so coarse orders are added first;
			// nside2order turns e.g. nside 16 into order 4.
			Iterator<Integer> it = nsideToIndices.keySet().iterator();

			while (it.hasNext()) {
				int nside = it.next();
				int norder = healpix.core.HealpixIndex.nside2order(nside);
				Iterator<Long> itCells = nsideToIndices.get(nside).iterator();
				while (itCells.hasNext()) {
					long ipix = itCells.next();
					moc.add(norder, ipix);
				}
			}
			if (inAscii) {
				moc.write(bos, 0); // ASCii
			} else {
				moc.write(bos, 1); // FITS
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Usage:
	 * java -Xmx800M -jar hpx2moc.jar <healpix-density-map> <MOC-output-file> <nside>
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			System.out
					.println("Usage:\njava -Xmx800M -jar hpx2moc.jar <healpix-density-map> <MOC-output-file> <nside>");
			return;
		}
		File densityMapFile = new File(args[0]);
		File output = new File(args[1]);

		HpxMapToHpxMOC hpx2moc = new HpxMapToHpxMOC();
		try {
			hpx2moc.setmNside(Integer.parseInt(args[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		hpx2moc.processAndSave(densityMapFile, output);
	}
}
