/*
 * Reads a WAD file and turns its contents into map and texture data. The constructor runs init,
 * which reads the 12-byte header and the 16-byte directory entries into lumps. initmaps then
 * groups map lumps into Doommap entries by directory index, and initTextures collects flat names,
 * PNAMES patch names and TEXTURE1 definitions. loadmap later reopens the file and uses setLump to
 * seek to each recorded lump and decode its fixed-size records. createTextures builds PNG images
 * from per-patch BMP files using the lists that initTextures filled.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class Wad {

	/**
	 * Set by loadmap when the chosen map has a BEHAVIOR lump; it switches THINGS records to 20
	 * bytes and LINEDEFS records to 16. Nothing in this class sets it back to false.
	 */
	boolean hexen = false;

	String wad_name;
	String identification;
	int numlumps;
	int infotableofs;

	List<Lump> lumps = new ArrayList<Lump>();
	List<Doommap> maps = new ArrayList<Doommap>();
	List<String> maps_name = new ArrayList<String>();
	/**
	 * Static, so every Wad instance and every Doommap given textures in loadmap share one list,
	 * which the next Wad construction clears and refills.
	 */
	public static List<Doomtex> textures = new ArrayList<Doomtex>();
	public static List<String> flats = new ArrayList<String>();
	List<String> patches = new ArrayList<String>();
	IOStream io;

	public Wad(String name) {
		wad_name = name;
		io = new IOStream();
		init(name);
	}

	/**
	 * Returns the result of io.close. Before the directory loop, the header's lump count is
	 * clamped: a negative count becomes 0, and the count may not exceed the number of 16-byte
	 * entries that fit between infotableofs and the end of the file.
	 */
	public int init(String name)
	{
		int result = -1;
		int handle = io.open(name);
		byte[] header = new byte[12];
		io.read(handle, header, header.length);
		identification = new String(header,0,4);
		numlumps = io.read_int(header, 4);
		infotableofs = io.read_int(header, 8);
		if(numlumps < 0)
			numlumps = 0;
		// For example, a 10000-byte file with infotableofs 9000 allows 1000/16 = 62 entries, so a
		// header count of 100 becomes 62.
		long filelen = new File(name).length();
		if(filelen > 0 && infotableofs >= 0){
			long maxlumps = Math.max(0L, (filelen - infotableofs) / 16);
			if(numlumps > maxlumps)
				numlumps = (int) maxlumps;
		}
		io.seek(handle, infotableofs);

		byte[] dir = new byte[16];
		for(int i = 0; i < numlumps; i++){
			io.read(handle, dir, dir.length);
			// Lump names are 8 bytes, and their padding is kept in the string; later matching
			// therefore uses prefix regionMatches or strips characters other than letters, digits
			// and underscore.
			String lname = new String(dir,8,8);
			int pos = io.read_int(dir, 0);
			int size = io.read_int(dir, 4);
			lumps.add(new Lump(lname,pos,size));
		}

		initmaps();
		initTextures();
		result = io.close(handle);
		return result;
	}

	/**
	 * Searches maps by exact name and returns null when nothing matches. The loop does not stop at
	 * a match, so a later entry with the same name wins.
	 */
	public Doommap loadmap(String mapname)
	{
		Doommap map = null;
		for (int i = 0; i < maps.size(); i++) {
			if(maps.get(i).name.equals(mapname))
				map = maps.get(i);
		}
		if(map !=null)
		{
			System.out.println(map.name);

			//hexen check
			if(map.behavior != -1)
			{
				System.out.println("hexen map format detected");
				hexen = true;
				map.format = 5;
			}

			byte[] buf;
			int handle = io.open(wad_name);
			int size = setLump(handle,map.things);
			// The count is size/sizeof, so a 200-byte lump gives 20 classic things or 10 Hexen
			// things; any leftover bytes are ignored.
			int sizeof = 10;
			if(hexen){
				sizeof = 20;
			}

			map.sprites = new Sprite[size/sizeof];
			for(int i = 0; i < map.sprites.length; i++){
				buf = new byte[sizeof];
				io.read(handle, buf, buf.length);
				int x =0;
				int y =0;
				int ang = 0;
				int type =0;
				int spawn =0;
				if(hexen){

					// The Hexen layout skips the shorts at offsets 0 and 6. Masking with 0xffff
					// makes angle, type and spawn unsigned, so a stored -1 becomes 65535.
					x = io.read_short(buf, 2);
					y = io.read_short(buf, 4);
					ang = io.read_short(buf, 8) & 0xffff;
					type = io.read_short(buf, 10) & 0xffff;
					spawn = io.read_short(buf, 12) & 0xffff;
				}
				else{
					x = io.read_short(buf, 0);
					y = io.read_short(buf, 2);
					ang = io.read_short(buf, 4) & 0xffff;
					type = io.read_short(buf, 6) & 0xffff;
					spawn = io.read_short(buf, 8) & 0xffff;
				}
				map.sprites[i] = new Sprite(x,y,ang,type,spawn);
			}

			size = setLump(handle, map.vertex);
			map.vertexes = new Vertex[size/4];
			for(int i = 0; i < map.vertexes.length; i++){
				buf = new byte[4];
				io.read(handle, buf, buf.length);

				map.vertexes[i] = new Vertex(io.read_short(buf,0), io.read_short(buf,2));
			}

			size = setLump(handle, map.sector);
			map.sectors = new Sector[size/26];
			for(int i = 0; i < map.sectors.length; i++){
				buf = new byte[26];
				io.read(handle, buf, buf.length);
				short fh = io.read_short(buf,0);
				short ch = io.read_short(buf,2);
				String fn = new String(buf,4,8);
				String cn = new String(buf,12,8);
				short llev = io.read_short(buf,20);
				short type = io.read_short(buf,22);
				short tag = io.read_short(buf,24);

				map.sectors[i] = new Sector(fh, ch, fn, cn, llev, type, tag);
			}


			size = setLump(handle, map.linedef);
			sizeof = 14;
			if(hexen) sizeof = 16;
			// In the 16-byte layout only the vertices, the flags and the sidedefs at offsets 12
			// and 14 are read, and special type and sector tag are passed as 0. The 14-byte layout
			// is handed whole to the Linedef constructor.
			map.linedefs = new Linedef[size/sizeof];
			for(int i = 0; i < map.linedefs.length; i++){
				buf = new byte[sizeof];
				io.read(handle, buf, buf.length);
				if(hexen){
					short start_Vertex =	io.read_short(buf, 0);
					short end_Vertex =				io.read_short(buf, 2);
					short flags =				io.read_short(buf, 4);
					short special_Type = 	0;
					short sector_Tag =			 0;
					short right_Sidedef =	io.read_short(buf,12);
					short left_Sidedef =		io.read_short(buf,14);
					map.linedefs[i] = new Linedef(start_Vertex,end_Vertex,flags, special_Type, sector_Tag, right_Sidedef, left_Sidedef);
				}
				else{
					map.linedefs[i] = new Linedef(buf);
				}
			}

			size = setLump(handle, map.sidedef);
			map.sidedefs = new Sidedef[size/30];
			for(int i = 0; i < map.sidedefs.length; i++){
				buf = new byte[30];
				io.read(handle, buf, buf.length);

				map.sidedefs[i] = new Sidedef(buf);
			}

			// Assigns the shared static list itself, so a later Wad construction that refills the
			// list also changes this map's textures.
			map.textures = textures;
			io.close(handle);
		}
		else
			System.out.println("map not found");
		return map;
	}

	/**
	 * Seeks the handle to lump num and returns its byte size; the caller then reads records
	 * sequentially from there. An index of -1, kept for a lump that was never found, makes
	 * lumps.get throw.
	 */
	public int setLump(int handle, int num)
	{
		Lump lump = lumps.get(num);
		io.seek(handle, lump.pos);
		return lump.size;
	}

	/**
	 * A MAP.. or E.M. lump starts a new Doommap. Each following lump with a known data name is
	 * attached to the most recent map, and only the first such lump counts, because each field is
	 * set only while it is still -1. Lumps before the first marker are ignored.
	 */
	public void initmaps()
	{
		Doommap map = null;
		for (int i = 0; i < lumps.size(); i++) {
			Lump lump = lumps.get(i);
			String lumpname = lump.name;

			//check for doom 2 / plutonia / tnt maps
			if(lumpname.regionMatches(0, "MAP", 0, 3))
			{
				// The name is cut to 5 characters, such as MAP01. The Main.tnt check runs last, so
				// it overrides Main.plutonia.
				map = new Doommap(lumpname.substring(0, 5));
				map.format = 1;
				if(Main.plutonia) map.format = 2;
				if(Main.tnt) map.format = 3;
				maps.add(map);
			}

			//check for other maps
			if(lumpname.regionMatches(0, "E", 0, 1) &&
				lumpname.regionMatches(2, "M", 0, 1))
			{
				lumpname = lumpname.replaceAll("[^a-zA-Z0-9_]", "");
				map = new Doommap(lumpname);
				map.format = 0;
				maps.add(map);
			}

			if(map != null)
			{
				if(lumpname.regionMatches(0, "THINGS", 0, 6) && map.things ==-1){
					map.things = i;
				}
				if(lumpname.regionMatches(0, "LINEDEFS", 0, 8) && map.linedef ==-1){
					map.linedef = i;
				}
				if(lumpname.regionMatches(0, "SIDEDEFS", 0, 8) && map.sidedef ==-1){
					map.sidedef = i;
				}
				if(lumpname.regionMatches(0, "VERTEXES", 0, 8) && map.vertex ==-1){
					map.vertex = i;
				}
				if(lumpname.regionMatches(0, "SEGS", 0, 4) && map.segs ==-1){
					map.segs = i;
				}
				if(lumpname.regionMatches(0, "SSECTORS", 0, 8) && map.ssectors ==-1){
					map.ssectors = i;
				}
				if(lumpname.regionMatches(0, "NODES", 0, 5) && map.nodes ==-1){
					map.nodes = i;
				}
				if(lumpname.regionMatches(0, "SECTORS", 0, 7) && map.sector ==-1){
					map.sector = i;
				}
				if(lumpname.regionMatches(0, "REJECT", 0, 6) && map.reject ==-1){
					map.reject = i;
				}
				if(lumpname.regionMatches(0, "BLOCKMAP", 0, 8) && map.blockmap ==-1){
					map.blockmap = i;
				}
				if(lumpname.regionMatches(0, "SCRIPTS", 0, 7) && map.scripts ==-1){
					map.scripts = i;
				}
				if(lumpname.regionMatches(0, "BEHAVIOR", 0, 7) && map.behavior ==-1){
					map.behavior = i;
				}
			}
		}
		for(Doommap m : maps)
		{
			if(m.linedef != -1)
				maps_name.add(m.name);
		}
	}

	/**
	 * Flat names are collected between F_START and F_END. F_END is checked before a name is added
	 * and F_START after, so neither marker is added itself.
	 */
	public void initTextures()
	{
		byte[] buf;
		boolean inflats = false;
		// the lists hold this WAD's textures and flats only
		textures.clear();
		flats.clear();

		for (int i = 0; i < lumps.size(); i++) {
			Lump lump = lumps.get(i);
			String lumpname = lump.name;

			lumpname = lumpname.replaceAll("[^a-zA-Z0-9_]", "");

			if(lumpname.equals("F_END"))
				inflats = false;
			if(inflats)
				flats.add(lumpname);
			if(lumpname.equals("F_START"))
				inflats = true;

			if(lumpname.equals("PNAMES"))
			{
				int handle = io.open(wad_name);
				int lumpsize = setLump(handle, i);
				buf = new byte[4];
				io.read(handle, buf, buf.length);
				int numpatches = io.read_int(buf, 0);
				// For example, a 100-byte PNAMES lump allows (100-4)/8 = 12 names.
				int maxpatches = Math.max(0, (lumpsize - 4) / 8);
				if(numpatches < 0)
					numpatches = 0;
				if(numpatches > maxpatches)
					numpatches = maxpatches;
				for(int n = 0; n < numpatches; n++){
					buf = new byte[8];
					io.read(handle, buf, buf.length);
					String name = (new String(buf));
					name = name.replaceAll("[^a-zA-Z0-9_]", "");
					patches.add(name);
				}
				io.close(handle);
			}

			// The offsets in pos are not used for seeking; the entries are read one after another
			// from the end of the offset table.
			if(lumpname.equals("TEXTURE1"))
			{
				int handle = io.open(wad_name);
				int lumpsize = setLump(handle, i);
				buf = new byte[4];
				io.read(handle, buf, buf.length);
				int numtextures = io.read_int(buf, 0);
				int maxtextures = Math.max(0, (lumpsize - 4) / 4);
				if(numtextures < 0)
					numtextures = 0;
				if(numtextures > maxtextures)
					numtextures = maxtextures;

				buf = new byte[4*numtextures];
				io.read(handle, buf, buf.length);
				int[] pos = new int[numtextures];
				for(int o =0; o < pos.length; o++){
					pos[o] = io.read_int(buf, 0 + o*4);
				}

				short width, height, patchcount;
				int columndirectory, key;
				short originx,originy,patch, stepdir,colormap;
				Patches[] patches;
				// Each entry is an 8-byte name, a 4-byte key (masked when it is 1), width, height,
				// a 4-byte column directory and a patch count, followed by 10 bytes per patch. An
				// entry with two patches therefore takes 22 + 20 = 42 bytes.
				for(int t = 0; t< numtextures;t++){
					buf = new byte[8];
					io.read(handle, buf, buf.length);
					String name = (new String(buf));
					name = name.replaceAll("[^a-zA-Z0-9_]", "");

					buf = new byte[4];
					io.read(handle, buf, buf.length);
					key = io.read_int(buf, 0);
					boolean masked = false;
					if(key == 1)
						masked = true;

					buf = new byte[2];
					io.read(handle, buf, buf.length);
					width = io.read_short(buf, 0);

					io.read(handle, buf, buf.length);
					height = io.read_short(buf, 0);

					buf = new byte[4];
					io.read(handle, buf, buf.length);
					columndirectory = io.read_int(buf, 0);

					buf = new byte[2];
					io.read(handle, buf, buf.length);
					patchcount = io.read_short(buf, 0);
					if(patchcount < 0)
						patchcount = 0;

					buf = new byte[10*patchcount];
					io.read(handle, buf, buf.length);
					patches = new Patches[patchcount];
					for(int p =0; p < patchcount; p++){
						originx = io.read_short(buf, 0 + 10*p);
						originy = io.read_short(buf, 2 + 10*p);
						patch = io.read_short(buf, 4 + 10*p);
						stepdir = io.read_short(buf, 6 + 10*p);
						colormap = io.read_short(buf, 8 + 10*p);

						patches[p] = new Patches(originx, originy, patch, stepdir, colormap);
					}
					textures.add(new Doomtex(name,masked,width,height,columndirectory,patches));
				}
				io.close(handle);
			}
		}
	}

	/**
	 * The palette comes from the first patch's BMP, and only when that image is indexed. Each
	 * texture starts as a transparent ARGB image. Each patch is converted pixel by pixel through
	 * the palette and drawn at its origin, and the result is written as a PNG named after the
	 * texture.
	 */
	public void createTextures()
	{
		IndexColorModel icm = null;
		try {
			BufferedImage old = ImageIO.read(new File("./Patches/"+patches.get(0)+".bmp"));
			if(old.getType()==BufferedImage.TYPE_BYTE_INDEXED){
				icm=(IndexColorModel) old.getColorModel();
			}
		} catch (IOException e) {
		}

		for (int i = 0; i < textures.size(); i++) {
			Doomtex tex = textures.get(i);
			BufferedImage tex_image = new BufferedImage(tex.width, tex.height, BufferedImage.TYPE_INT_ARGB);

			for(int p =0; p < tex.patches.length; p++){
				Patches pat = tex.patches[p];
				BufferedImage src;
				try {
					src = ImageIO.read(new File("./Patches/"+patches.get(pat.patch)+".bmp"));
					BufferedImage buf = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
					for(int x = 0; x < src.getWidth(); x++){
						for(int y = 0 ; y < src.getHeight(); y++){
							int[] index = new int[1];
							src.getRaster().getPixel(x, y, index);
							Color col = new Color(icm.getRed(index[0]), icm.getGreen(index[0]), icm.getBlue(index[0]), icm.getAlpha(index[0]));
							// Pixels with palette index 251 are not copied, so they keep the zero
							// alpha of the new ARGB image.
							if(index[0]!=251)
								buf.setRGB(x, y, col.getRGB());
						}
					}
					Graphics2D g2d = (Graphics2D) tex_image.getGraphics();
					g2d.drawImage(buf, pat.originx, pat.originy, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				ImageIO.write(tex_image, "png", new File("./Patches/Textures/"+tex.name+".png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The percentage uses integer division, so 3 of 8 textures gives 300/8 = 37.
			System.out.println("done "+((100*(i+1))/textures.size())+"%");
		}
	}

}
