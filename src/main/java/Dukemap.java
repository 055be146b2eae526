/*
 * Converts a Doommap into the sector, wall and sprite arrays of another map format and writes them
 * as a little-endian file. prepare creates a sectortype per source sector, files each source line
 * under the sectors on its sides, and has build_sector order each sector's lines into closed wall
 * loops; splitsector cuts sectors around lines with the same sector on both sides. prepare then
 * links facing walls and turns things and line specials into sprites. All of this is instance
 * state that save only reads, so prepare must run first. Effects are wired by matching a wall's
 * lotag with a sector's hitag, with new tags drawn from tagcount.
 */
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JProgressBar;

public class Dukemap {
    
    boolean debug = false; // debug logging
    boolean dukeres = false; // use Duke3D resources

    /**
     * When true, the conversion helpers also add a button sprite from insertButton on the
     * triggering wall. It is read in the resource-mode branches of ceiling_close,
     * floor_movingdown, floor_movingup and simple_door. It is also read in the branches of the
     * floor and door helpers that handle a sector that is already claimed.
     */
    boolean insertButtons = false; // insert 3d buttons sprite

    /**
     * Capacity of the walls array and of the scratch arrays in prepare, build_sector and
     * splitsector. Those arrays are indexed directly by wall slot, source line number or source
     * vertex number, so all three must stay below 8192 or an ArrayIndexOutOfBoundsException
     * follows.
     */
    static final int MAXWALLS = 8192;

    int mapversion;
    /**
     * Player start, written right after the version. prepare fills it from a source sprite of type
     * 1. If there are several such sprites the last one wins; if there is none the fields stay 0.
     */
    int posx;
    int posy;
    int posz;
    int ang;
    int sectnum;
    
    /**
     * Record counts that save writes as 16-bit values before each block, so they must fit in a
     * short. numwalls follows the next free slot after each built sector, and save writes walls[0]
     * to walls[numwalls - 1] in order.
     */
    int numsectors;
    int numwalls;
    int numsprites;
    
    /**
     * The arrays save writes. After prepare, sectors is rebuilt from sectors_list, so its indexes
     * are output sector numbers, not source numbers; doomsecnum keeps the source number for
     * lookups in map.sectors.
     */
    sectortype[] sectors;
    walltype[] walls;
    spritetype[] sprites;
    
    /**
     * Next free tag. prepare raises it to the largest linedef sector_Tag and then adds one. Every
     * helper that needs a tag no source line uses takes the current value and increments it, so
     * allocated tags never repeat and never clash with source tags.
     */
    int tagcount = 0;
    
    /**
     * Output sectors in the order build_sector finishes them. A split sector appears here only as
     * its pieces, and a sector that cannot be closed is never added.
     */
    List<sectortype> sectors_list = new ArrayList<sectortype>();
    /**
     * Sprites collected during prepare: the converted source things first, then the effect sprites
     * appended by linedef_types and by the ceiling-code pass. They are copied into sprites at the
     * end of prepare.
     */
    List<spritetype> sprites_list = new ArrayList<spritetype>();
    
    /**
     * Stream the write helpers use; it is only set inside save, between opening the file and
     * closing it.
     */
    DataOutputStream out = null;
    
    public Dukemap() {
        mapversion = 7; //Duke3d version id
    }
    
    /**
     * Writes the header, then the sectors, walls and sprites, each block as a 16-bit count
     * followed by fixed-size records: 20 header bytes, 40 per sector, 32 per wall and 44 per
     * sprite. For example, one sector, four walls and one sprite give 20 + 2 + 40 + 2 + 128 + 2 +
     * 44 = 238 bytes. size must be at least 1, since 100 / size throws ArithmeticException on 0
     * and only IOException is caught. An IOException is printed and save returns normally either
     * way.
     */
    public void save(String name, JProgressBar progressBar, int size) {
        System.out.println("saving");
        try {
            // The file is created in the working directory under the given name; FileOutputStream
            // replaces an existing file of that name.
            out = new DataOutputStream(new FileOutputStream("./"+ name));
            // progressbar code
            int currProcess = progressBar.getValue(); 
            // Integer share of a 0..100 bar for one of size maps, split into 4 steps. Example:
            // size 3 gives mapshare 33 and steps +8, +16, +24, +33.
            int mapshare = 100/size; // progress share per map
            int mapsteps = 4; // main code contains 4 different events = 4 lists with different size
            
            // MAP version id
            write_int(mapversion);
            
            // player start position
            write_int(posx);
            write_int(posy);
            write_int(posz);
            // ang and sectnum are 16-bit values that follow the three 32-bit coordinates. Writing
            // either of them with the other width would shift every later field.
            write_short(ang);
            write_short(sectnum);

            // MAP sectors
            progressBar.setValue(currProcess + 1 * mapshare / mapsteps);
            // Field order and widths fix the record layout: 2 + 2 bytes for the wall range, 4 + 4
            // for the heights, then shorts and single bytes, 40 bytes per sector. wallptr and
            // wallnum are slot numbers in the wall block that follows. Changing any width moves
            // every later record.
            write_short(numsectors);
            for (int i = 0; i < numsectors; i++) {
                write_short(sectors[i].wallptr);
                write_short(sectors[i].wallnum);

                write_int(sectors[i].ceilingz);
                write_int(sectors[i].floorz);
                write_short(sectors[i].ceilingstat);
                write_short(sectors[i].floorstat);
                write_short(sectors[i].ceilingpicnum);
                write_short(sectors[i].ceilingheinum);

                // write keeps only the low byte, so signed byte fields come out as two's
                // complement. For example, a shade of -3 is written as 0xFD.
                write(sectors[i].ceilingshade);
                write(sectors[i].ceilingpal);
                write(sectors[i].ceilingxpanning);
                write(sectors[i].ceilingypanning);

                write_short(sectors[i].floorpicnum);
                write_short(sectors[i].floorheinum);

                write(sectors[i].floorshade);
                write(sectors[i].floorpal);
                write(sectors[i].floorxpanning);
                write(sectors[i].floorypanning);

                write(sectors[i].visibility);
                write(sectors[i].filler);

                write_short(sectors[i].lotag);
                write_short(sectors[i].hitag);
                write_short(sectors[i].extra);

            }

            // MAP walls
            progressBar.setValue(currProcess + 2 * mapshare / mapsteps);
            // 32 bytes per wall. point2 and nextwall are slot numbers in this same wall block and
            // nextsector is an index into the sector block above; build_sector, splitsector and
            // updatesectors set them.
            write_short(numwalls);
            for (int i = 0; i < numwalls; i++) {
                write_int(walls[i].x);
                write_int(walls[i].y);

                write_short(walls[i].point2);
                write_short(walls[i].nextwall);
                write_short(walls[i].nextsector);
                write_short(walls[i].cstat);

                write_short(walls[i].picnum);
                write_short(walls[i].overpicnum);

                write(walls[i].shade);

                write(walls[i].pal);
                write(walls[i].xrepeat);
                write(walls[i].yrepeat);
                write(walls[i].xpanning);
                write(walls[i].ypanning);

                write_short(walls[i].lotag);
                write_short(walls[i].hitag);
                write_short(walls[i].extra);
            }

            // MAP sprites
            progressBar.setValue(currProcess + 3 * mapshare / mapsteps);
            // 44 bytes per sprite. sectnum indexes the sector block written above, that is, the
            // rebuilt sectors array.
            write_short(numsprites);
            for (int i = 0; i < numsprites; i++) {
                write_int(sprites[i].x);
                write_int(sprites[i].y);
                write_int(sprites[i].z);

                write_short(sprites[i].cstat);
                write_short(sprites[i].picnum);

                write(sprites[i].shade);

                write(sprites[i].pal);
                write(sprites[i].clipdist);
                write(sprites[i].filler);

                write(sprites[i].xrepeat);
                write(sprites[i].yrepeat);
                write(sprites[i].xoffset);
                write(sprites[i].yoffset);

                write_short(sprites[i].sectnum);
                write_short(sprites[i].statnum);

                write_short(sprites[i].ang);
                write_short(sprites[i].owner);
                write_short(sprites[i].xvel);
                write_short(sprites[i].yvel);
                write_short(sprites[i].zvel);

                write_short(sprites[i].lotag);
                write_short(sprites[i].hitag);
                write_short(sprites[i].extra);
            }
            progressBar.setValue(currProcess + 4 * mapshare / mapsteps);
            out.close();
            System.out.println("saved to " + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the low 16 bits with the least significant byte first, unlike
     * DataOutputStream.writeShort, which is big-endian. 0x1234 gives 0x34 then 0x12. -1 gives 0xFF
     * 0xFF because the mask drops the sign-extended bits.
     */
    public void write_short(int value) throws IOException {
        out.writeByte(value & 0xFF);
        out.writeByte(value >> 8 & 0xFF);
    }
    /**
     * Same little-endian order over 32 bits: 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
     */
    public void write_int(int value) throws IOException {
        out.writeByte(value & 0xFF);
        out.writeByte(value >> 8 & 0xFF);
        out.writeByte(value >> 16 & 0xFF);
        out.writeByte(value >> 24 & 0xFF);
    }
    /**
     * Writes one byte, the low 8 bits of value; 300 becomes 0x2C.
     */
    public void write(int value) throws IOException {
        out.write(value & 0xFF);
    }
    
    /**
     * Runs the conversion in stages, and their order matters. The stages are heights and textures,
     * line grouping, inner-line removal, wall building, the sectors rebuild, neighbour links, wall
     * tags, sprites, line specials, then the sector-type codes. Neighbour links need every wall
     * placed, the specials need nextsector and sector hitags, and the sprite sector search needs
     * the rebuilt array. sectors_list and sprites_list are never cleared here, so a second call on
     * the same object appends to them again.
     */
    public void prepare(Doommap map) {
        
        // The map name is handed to Textures before any texture lookup in this method.
        Textures.setName(map.name);
        
        // Sectors
        sectors = new sectortype[map.sectors.length];
        // Sectors Loop
        for (int i = 0; i < map.sectors.length; i++) {
            sectors[i] = new sectortype();
            sectors[i].sectorid = i;

            // Source heights become z by shifting left 8 and negating, so a larger z is lower.
            // floor_height 64 gives floorz -16384, and 0 gives 0. Every constant later added to a
            // z, such as 2048 = 8 << 8, is in these units.
            sectors[i].floorz = -(map.sectors[i].floor_height << 8);
            sectors[i].ceilingz = -(map.sectors[i].ceiling_height << 8);
            // doomsecnum keeps the source sector number after sectors is rebuilt from sectors_list
            // and the indexes change. The stairs code and the wall tag pass use it to get back to
            // map.sectors.
            sectors[i].doomsecnum = i;

            int ceiling_tex = Textures.getFlat_tex(map.sectors[i].ceiling_tex, map.format, dukeres);

            sectors[i].ceilingpicnum = (short) ceiling_tex;
            // A texture named F_SKY1 sets bit 1 of the stat field. A plane with that bit set is
            // skipped by the shading below.
            if (map.sectors[i].ceiling_tex.equals("F_SKY1")) {
                sectors[i].ceilingstat |= 1;
            }

            int floor_tex = Textures.getFlat_tex(map.sectors[i].floor_tex, map.format, dukeres);
            sectors[i].floorpicnum = (short) floor_tex;
            if (map.sectors[i].floor_tex.equals("F_SKY1")) {
                sectors[i].floorstat |= 1;
            }

            // Light level maps to shade in steps of 8. 160 gives 28 - 20 = 8, 255 gives 28 - 31 =
            // -3, and 0 gives 28. Every result from 0 to 255 fits the byte cast.
            int shade = 28 - (map.sectors[i].light_level >> 3);
            if ((sectors[i].ceilingstat & 1) == 0) {
                sectors[i].ceilingshade = (byte) (shade);
            }

            if ((sectors[i].floorstat & 1) == 0) {
                sectors[i].floorshade = (byte) (shade);
            }

        }

        //collect linedefs per sector
        //for every doom side
        for (int s = 0; s < map.sidedefs.length; s++) {
            //find linedef
            for (int l = 0; l < map.linedefs.length; l++) {

                // tagcount tracks the largest sector_Tag seen. The scan repeats for every sidedef,
                // which only recomputes the same maximum. Each line is added to the sector of its
                // right side, and also to the sector of its left side when left_Sidedef is greater
                // than 0. A line whose two sides face the same sector therefore appears twice in
                // that sector's list, and the inner-line pass counts exactly that.
                if (tagcount < map.linedefs[l].sector_Tag) {
                    tagcount = map.linedefs[l].sector_Tag;
                }

                //if side is the linedef's right side
                if (s == map.linedefs[l].right_Sidedef) {
                    //add linedef index to duke sector
                    sectors[map.sidedefs[map.linedefs[l].right_Sidedef].sector].lineind.add(l);
                }
                //if linedef isnt one-side && side is the left side
                if (map.linedefs[l].left_Sidedef > 0 && s == map.linedefs[l].left_Sidedef) {
                    //add linedef index to duke sector
                    sectors[map.sidedefs[map.linedefs[l].left_Sidedef].sector].lineind.add(l);
                }
            }
        }

        // The first allocated tag is one above the largest source tag: with source tags up to 12
        // the first fresh tag is 13.
        tagcount++; //make tag counter later than doom tag
        //Inner lines
        //sort sector lines
        for (int s = 0; s < map.sectors.length; s++) {

            sectortype sectnum = sectors[s];
            //search line index duplicates
            int[] count = indexCount(sectnum.lineind, MAXWALLS);
            //if line index count bigger than 1
            for (int i = 0; i < MAXWALLS; i++) {
                // A count above 1 means both sides of the line face this sector. Such lines are
                // kept in inner_lines for splitsector and left out of the outline. indexCount
                // needs every line number below MAXWALLS.
                if (count[i] > 1) {
                    sectnum.inner_lines.add(i);
                    log("inner line " + i + " in sector " + s, debug);
                }
            }

            //remove innerlines from lineindex
            for (int j = 0; j < sectnum.inner_lines.size(); j++) {
                // Each match is removed and j is reset to -1, which restarts the scan over
                // inner_lines after this pass. The loop therefore ends only after a full pass
                // removes nothing, so both copies of every inner line are gone. Example: lineind
                // [3, 5, 3] with inner [3] ends as [5].
                int inner = sectnum.inner_lines.get(j);
                for (int i = 0; i < sectnum.lineind.size(); i++) {
                    int index = sectnum.lineind.get(i);
                    if (index == inner) {
                        sectnum.lineind.remove(i);
                        j = -1;
                    }
                }
            }

            // wallnum now counts only outline lines. build_sector drops any sector left with fewer
            // than 3 of them.
            sectnum.wallnum = (short) sectnum.lineind.size();
        }

        //build walls
        int wallcount = 0;
        // Walls go into a fixed array of MAXWALLS slots. build_sector returns the next free slot,
        // and numwalls follows it after every sector, so it ends one past the last slot used.
        walls = new walltype[MAXWALLS];
        for (int s = 0; s < map.sectors.length; s++) {
            wallcount = build_sector(map, s, wallcount);
            numwalls = wallcount;
        }

        // sectors is replaced by the sectors actually built, so dropped sectors vanish and split
        // pieces get their own numbers. Only nextsector, which is set below, depends on the new
        // numbering. oldz records each starting floor height before the special helpers move
        // floorz, and the helpers compute their targets from it.
        numsectors = sectors_list.size();
        sectors = new sectortype[numsectors];
        for (int s = 0; s < numsectors; s++) {
            sectors[s] = sectors_list.get(s);
            sectors[s].oldz = sectors[s].floorz;
        }

        // find neightbour sectors
        for (int i = 0; i < numsectors; i++) {
            //for each sector in the loop
            int startwall = sectors[i].wallptr;
            // Each sector's walls occupy contiguous slots from wallptr to wallptr + wallnum - 1.
            // Each of these walls is tagged with its sector and linked by updatesectors to a wall
            // in another sector that runs the other way between the same two points.
            int endwall = startwall + sectors[i].wallnum - 1;
            for (int j = startwall; j <= endwall; j++) {
                //next sector
                walls[j].sectorid = i;
                updatesectors((short) j, (short) i);
            }
        }
        //textures
        for (int i = 0; i < numwalls; i++) {

            // Textures are added only after the loop above has set nextsector on every wall.
            walls[i].addTextures(this, map);

            // A wall with a special in hitag but no tag in lotag gets a tag so that linedef_types
            // can match it. When the wall is one-sided, or the source sector beyond it has tag 0,
            // a fresh tag is taken and also written into that source sector. The next such wall
            // facing the same sector then copies it. Example: tagcount 13 and two special walls
            // facing untagged sector S: the first wall gets 13, S gets 13 and tagcount becomes 14;
            // the second wall gets 13.
            if (walls[i].hitag > 0 && walls[i].lotag == 0) {

                int sect = walls[i].nextsector;
                if (sect == -1 || (sect >= 0 && map.sectors[sectors[sect].doomsecnum].tag == 0)) {
                    walls[i].lotag = (short) tagcount;
                    if (sect >= 0) {
                        map.sectors[sectors[sect].doomsecnum].tag = (short) tagcount;
                    }
                    tagcount++;
                } else if (sect >= 0) {
                    walls[i].lotag = map.sectors[sectors[sect].doomsecnum].tag;
                }
            }

        }

        //make sprites
        for (int i = 0; i < map.sprites.length; i++) {

            //doom spawn flags
            Sprite sprite = map.sprites[i];
            // Spawn bits 1, 2 and 4 give easy, med and hard directly. Bits 16, 32 and 64 are
            // inverted, so sp, dm and cp are true when those bits are clear.
            boolean easy = (sprite.spawn & 1) == 1;

            boolean med = ((sprite.spawn & 2) >> 1) == 1;

            boolean hard = ((sprite.spawn & 4) >> 2) == 1;

            boolean sp = ((sprite.spawn & 16) >> 4) == 0;

            boolean dm = ((sprite.spawn & 32) >> 5) == 0;

            boolean cp = ((sprite.spawn & 64) >> 6) == 0;

            spritetype duke_spr = new spritetype();
            // Positions use the wall scaling: times 16 with y negated, so (100, 50) becomes (1600,
            // -800). Unary minus binds before the shift.
            duke_spr.x = sprite.x << 4;
            duke_spr.y = -sprite.y << 4;

            // The source angle in degrees becomes a unit vector with y negated, matching the
            // flipped y axis, and then an angle in 2048 steps per turn. 0 gives 0. 90 gives about
            // -90 degrees, that is -512, which wraps to 1536. 180 gives -1024, which wraps to
            // 1024. The short cast truncates toward zero.
            double ax = Math.cos(Math.toRadians(map.sprites[i].ang));
            double ay = -Math.sin(Math.toRadians(map.sprites[i].ang));
            double deg = Math.toDegrees(Math.atan2(ay, ax));
            short ang = (short) (deg * 2048.00f / 360f);
            if (ang < 0) {
                ang = (short) (ang + 2048);
            }
            duke_spr.ang = ang;

            //find sprite sector
            for (int s = 0; s < sectors_list.size(); s++) {
                // Every built sector whose inside test contains the sprite is checked, and the
                // last match wins; with no match sectnum keeps its initial value. The test reads
                // the rebuilt sectors array, which is why sprites are made after the rebuild.
                if (sectors[s].wallptr != -1 && inside(duke_spr.x, duke_spr.y, (short) s) == 1) {
                    duke_spr.sectnum = (short) s;
                }
            }

            // The sprite stands on the floor height as it is now. linedef_types runs later, so
            // floors it moves are not reflected here.
            duke_spr.z = sectors[duke_spr.sectnum].floorz;

            // A thing of type 1 also sets the player start from the converted position, angle and
            // sector. The sprite is still added to sprites_list below.
            if (sprite.type == 1) {

                posx = duke_spr.x;
                posy = duke_spr.y;
                posz = duke_spr.z;
                this.ang = duke_spr.ang;
                sectnum = duke_spr.sectnum;

            } else if (sprite.type == 14 && sectors[duke_spr.sectnum].hitag > 0) {

                // A thing of type 14 standing in a sector with a hitag becomes picnum 1 with lotag
                // 7 and takes the sector's hitag.
                duke_spr.picnum = 1;
                duke_spr.lotag = 7;
                duke_spr.hitag = sectors[duke_spr.sectnum].hitag;

            }
            //add sprite texture
            Textures.getSprite(duke_spr, sprite.type, sectors);

            //bin flags
            int skill = 0;
            // skill packs the six flags in a different order from the spawn field: easy 1, med 2,
            // hard 4, sp 8, cp 16, dm 32. Example: spawn 7 leaves bits 16, 32 and 64 clear, so
            // skill is 63. Spawn 23 also has bit 16 set, clearing sp, so skill is 55.
            if (easy) {
                skill |= 1;
            }
            if (med) {
                skill |= 2;
            }
            if (hard) {
                skill |= 4;
            }
            if (sp) {
                skill |= 8;
            }
            if (cp) {
                skill |= 16;
            }
            if (dm) {
                skill |= 32;
            }

            // A teleport destination made an effector above keeps its lotag 7.
            if (duke_spr.picnum != 1) {
                duke_spr.lotag = (short) skill;
            }

            sprites_list.add(duke_spr);

        }

        //linedefs actions for sector
        for (int i = 0; i < numwalls; i++) {
            // Specials run wall by wall in slot order. The door and floor helpers mark the sectors
            // they claim with isDoor, isFloor and isFloorUp and rewrite tags, so the first wall to
            // reach such a sector decides its effect. Later walls with the same tag take over its
            // hitag or get a fresh tag.
            linedef_types(map, i);
        }

        //ceiling color
        for (int i = 0; i < numsectors; i++) {

            // ceilingpal holds the sector type code that build_sector stored there. Codes 1, 2, 3,
            // 4, 8, 12, 13 and 17 each add an insertLE sprite at the sector's point with zvel 1,
            // 2, 3, 2, 4, 3, 2 and 5. Codes 10 and 14 call sector_door. Each code is reset to 0,
            // so it never reaches the file as a palette and no later branch in this iteration
            // matches it again.
            if (sectors[i].ceilingpal == 1) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 1));
                sectors[i].ceilingpal = 0;
            }
            if (sectors[i].ceilingpal == 2 || sectors[i].ceilingpal == 4) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 2));
                sectors[i].ceilingpal = 0;
            }
            if (sectors[i].ceilingpal == 3) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 3));
                sectors[i].ceilingpal = 0;
            }
            if (sectors[i].ceilingpal == 8) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 4));
                sectors[i].ceilingpal = 0;
            }
            //blood
            if (sectors[i].ceilingpal == 12) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 3));
                sectors[i].ceilingpal = 0;
            }
            if (sectors[i].ceilingpal == 13) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 2));
                sectors[i].ceilingpal = 0;
            }
            if (sectors[i].ceilingpal == 17) {
                Point2D c = getPoint(i);

                int x = c.x;
                int y = c.y;
                sprites_list.add(insertLE(x, y, sectors[i].floorz, i, 0, 0, 5));
                sectors[i].ceilingpal = 0;
            }
            //sector doors
            if (sectors[i].ceilingpal == 10) {
                // sector_door receives 1 for code 10 and 2 for code 14, and uses that number only
                // when the sector is already a door.
                sector_door(i, 1);
                sectors[i].ceilingpal = 0;
            }
            if (sectors[i].ceilingpal == 14) {
                sector_door(i, 2);
                sectors[i].ceilingpal = 0;
            }
        }

        // The copy is made last, after every helper has appended, so sprites and numsprites
        // include the effect sprites.
        numsprites = sprites_list.size();
        sprites = new spritetype[numsprites];
        for (int s = 0; s < numsprites; s++) {
            sprites[s] = sprites_list.get(s);
        }

    }

    /**
     * Orders sector num's lines into closed loops and writes one wall per line, starting at slot
     * wallcount; it returns the next free slot. Each wall takes the point where its line is
     * entered in walking order, and point2 is the wall of the line that follows. The sector is
     * added to sectors_list, or its splitsector pieces are added instead when it has inner lines.
     * When the sector cannot be built, sectors[num] becomes null, nothing is added and wallcount
     * comes back unchanged.
     */
    public int build_sector(Doommap map, int num, int wallcount) {

        int wallptr = wallcount;
        int startwallptr = wallptr;
        sectortype sectnum = sectors[num];

        // Fewer than 3 outline lines cannot enclose an area, so such sectors go to the else branch
        // and are dropped.
        if (sectnum.wallnum > 2) {

            // Search closed sector
            int numwalls = MAXWALLS;
            int[] nextline = new int[numwalls]; // index - line, value - next line in sector; >=0 - line index; -1 - no line;
            boolean[] handled = new boolean[numwalls]; // if the line is closed, value = true;
            for (int i = 0; i < nextline.length; i++) {
                nextline[i] = -1;
            }

            Vertex[] wallCoord = new Vertex[numwalls];
            int[] lineDirection = new int[numwalls]; // index - line, value - planerot direction; 0 - not rotation, 1 - rotation;

            // A line whose right side belongs to another sector is walked from end_Vertex to
            // start_Vertex. Every line is then followed with this sector on the same side.
            for (int w = 0; w < sectnum.lineind.size(); w++) {
                int line = sectnum.lineind.get(w);
                if (map.sidedefs[map.linedefs[line].right_Sidedef].sector != num) {
                    lineDirection[line] = 1;
                }
            }
            
            int[] found_line = new int[numwalls];
            int[] points = new int[numwalls];
            // points counts how many of this sector's lines touch each vertex. In a closed outline
            // every vertex is used twice, so a count of 1 marks an open end. Vertex numbers must
            // be below MAXWALLS.
            for (int w = 0; w < sectnum.lineind.size(); w++) {
                int line = sectnum.lineind.get(w);
                int p1 = map.linedefs[line].start_Vertex;
                int p2 = map.linedefs[line].end_Vertex;
                points[p1]++;
                points[p2]++;
            }
            // For each open end, sectors with one or two outline lines are searched for a line
            // touching that vertex, and the last one found is kept. Sectors already processed and
            // dropped are null by now, so only small sectors not yet reached can lend a line.
            for (int p = 0; p < points.length; p++) {
                found_line[p] = -1;
                // serach lines in sectors
                if (points[p] == 1) {
                    for (int s = 0; s < sectors.length; s++) {
                        sectortype sector = sectors[s];
                        // search sectors with fewer than 3 walls
                        if (sector != null && sector.wallnum > 0 && sector.wallnum < 3) {
                            for (int w = 0; w < sector.lineind.size(); w++) {
                                int line = sector.lineind.get(w);
                                int lp1 = map.linedefs[line].start_Vertex;
                                int lp2 = map.linedefs[line].end_Vertex;
                                if (p == lp1 || p == lp2) {
                                    found_line[p] = line;
                                }
                            }
                        }
                    }
                    log("lost point " + p + " in sector " + num, debug);
                }
            }
            
            List<Integer> lost_points = new ArrayList<Integer>();
            // returns the lost lines to the sector.
            for (int p = 0; p < found_line.length; p++) {
                // Two open ends that found the same line are closed by adding that line to this
                // sector and moving its right sidedef to this sector, which changes map. Both ends
                // then count as used, value 2, so the pair is handled once. An open end with no
                // found line marks the sector unclosed and goes into lost_points for the repair
                // stages.
                if (points[p] == 1 && found_line[p] != -1) {
                    int line1 = found_line[p];
                    for (int p2 = 0; p2 < found_line.length; p2++) {
                        if (points[p2] == 1 && found_line[p2] != -1) {
                            int line2 = found_line[p2];
                            if (p != p2 && line1 == line2) {
                                sectnum.lineind.add(line1);
                                sectnum.wallnum = (short) sectnum.lineind.size();
                                map.sidedefs[map.linedefs[line1].right_Sidedef].sector = (short) num;
                                points[p] = 2;
                                points[p2] = 2;
                            }
                        }
                    }
                } else if (points[p] == 1 && found_line[p] == -1) {
                    sectnum.unclosed = true;
                    lost_points.add(p);
                }
            }
            
            int[] sortWall = new int[numwalls]; // index - line, value - wall order in sector;
            sectnum.sortWall = sortWall;
            
            // cycle counts passes that found no successor for the current line and resets on every
            // link. Its size relative to wallnum picks the repair stage. Above 100 times wallnum,
            // an unclosed sector tries its lost points; above 101 times it links ignoring
            // direction; above 200 times the line is given up. count is the position given to the
            // next linked line and keeps running across loops, so a second loop follows the first
            // in the slots.
            int cycle = 0;
            int count = 0;
            // Search closed sector lines
            for (int w = 0; w < sectnum.lineind.size(); w++) {
                int line = sectnum.lineind.get(w);
                int startline = line;
                // Each unhandled line starts a walk that follows lines whose entry point equals
                // the current exit point. The walk ends on reaching a line that already has a
                // successor, normally startline, which closes one loop.
                if (!handled[line]) {
                    
                    while (nextline[line] == -1) {

                        int p = map.linedefs[line].end_Vertex;
                        int startP = map.linedefs[line].start_Vertex;

                        // For a reversed line the ends swap: p is where the walk leaves the line
                        // and startP is where it enters. startP becomes the wall's coordinate.
                        if (lineDirection[line] == 1) {
                            p = map.linedefs[line].start_Vertex;
                            startP = map.linedefs[line].end_Vertex;
                        }
                        for (int w2 = 0; w2 < sectnum.lineind.size(); w2++) {
                            int line2 = sectnum.lineind.get(w2);
                            int p2 = map.linedefs[line2].start_Vertex;
                            if (lineDirection[line2] == 1) {
                                p2 = map.linedefs[line2].end_Vertex;
                            }
                            // Repair stage for unclosed sectors: any map line joining the exit
                            // point p to a lost point is added to this sector and linked as the
                            // successor, and the count of lines is refreshed. lotag 666 marks that
                            // this stage ran; it is replaced by 999 below if a line is given up.
                            if (cycle > sectnum.wallnum * 100) {
                                // find lost lines
                                if (sectnum.unclosed) {
                                    for (int i = 0; i < lost_points.size(); i++) {
                                        int lp = lost_points.get(i);
                                        // if sectors lost_point = p2 sector
                                        if (p != lp && p2 == lp) {
                                            for (int l = 0; l < map.linedefs.length; l++) {
                                                int new_p1 = map.linedefs[l].start_Vertex;
                                                int new_p2 = map.linedefs[l].end_Vertex;
                                                // direct add line to sector
                                                if (p == new_p1 && lp == new_p2) {
                                                    sectnum.lineind.add(l);
                                                    sectnum.wallnum = (short) sectnum.lineind.size();
                                                    sortWall[line] = count;
                                                    wallCoord[line] = new Vertex(map.vertexes[startP].x, map.vertexes[startP].y);
                                                    nextline[line] = l;
                                                    handled[line] = true;
                                                    line = l;
                                                    cycle = 0;
                                                    count++;
                                                    sectnum.unclosed = false;
                                                    lineDirection[l] = lineDirection[line];
                                                }
                                                // return sector direction
                                                if (p == new_p2 && lp == new_p1) {
                                                    sectnum.lineind.add(l);
                                                    sectnum.wallnum = (short) sectnum.lineind.size();
                                                    sortWall[line] = count;
                                                    wallCoord[line] = new Vertex(map.vertexes[startP].x, map.vertexes[startP].y);
                                                    nextline[line] = l;
                                                    handled[line] = true;
                                                    line = l;
                                                    cycle = 0;
                                                    count++;
                                                    sectnum.unclosed = false;
                                                    if (lineDirection[line] == 1) {
                                                        lineDirection[l] = 0;
                                                    } else {
                                                        lineDirection[l] = 1;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // if lineDirection wrong
                                    if (cycle > sectnum.wallnum * 101) {
                                        for (int i = 0; i < lost_points.size(); i++) {
                                            int lp = lost_points.get(i);
                                            // if sectors lost_point = p2 sector
                                            if (startline != line && p != lp && p2 == lp) {
                                                sortWall[line] = count;
                                                wallCoord[line] = new Vertex(map.vertexes[startP].x, map.vertexes[startP].y);
                                                nextline[line] = line2;
                                                handled[line] = true;
                                                line = line2;
                                                cycle = 0;
                                                count++;
                                                break;
                                            }
                                        }
                                    }
                                }
                                sectnum.lotag = 666; // closing
                            }
                            // unclosed sector
                            if (cycle > sectnum.wallnum * 200) {
                                // The current line is given up: it is marked broken and handled,
                                // links to itself, and wallnum drops by one. If fewer than 3 lines
                                // remain, the whole sector is dropped before any wall is written.
                                sectnum.lotag = 999; // unclosed
                                nextline[line] = line;
                                handled[line] = true;
                                sectnum.broken[line] = true;
                                sectnum.wallnum--;
                                if (sectnum.wallnum < 3) {
                                    sectors[num] = null;
                                    return wallcount;
                                }
                                cycle = 0;
                                break;
                            }
                            // Normal link: line2 starts where the current line ends. A line that
                            // is already handled is accepted only if it is the walk's first line,
                            // which closes the loop, so a walk never joins a line that an earlier
                            // walk placed.
                            if (line != line2 && p == p2) {
                                if (!handled[line2] || (handled[line2] && line2 == startline)) { // allow closing back to the start line
                                    sortWall[line] = count;
                                    wallCoord[line] = new Vertex(map.vertexes[startP].x, map.vertexes[startP].y);
                                    nextline[line] = line2;
                                    handled[line] = true;
                                    line = line2;
                                    cycle = 0;
                                    count++;
                                    break;
                                }
                            }
                        }
                        cycle++;
                    }
                }
            }

            // A sector that gave up lines survives only if no unbroken line points to itself; such
            // a line could not be linked, so the sector is dropped.
            if (sectnum.lotag == 999) {
                // check for lines that could not be fixed
                for (int e = 0; e < sectnum.lineind.size(); e++) {
                    int er_line = sectnum.lineind.get(e);
                    if (!sectnum.broken[er_line] && er_line == nextline[er_line]) {
                        System.out.println("cant fix sector " + num);
                        sectors[num] = null;
                        return wallcount;
                    }
                }

            }
            
            // create sector walls
            for (int w = 0; w < sectnum.lineind.size(); w++) {
                int line = sectnum.lineind.get(w);
                if (!sectnum.broken[line]) {
                    
                    int wallid = wallptr + sortWall[line];
                    int point2 = wallptr + sortWall[nextline[line]];
                    Vertex coord = wallCoord[line];
                    walls[wallid] = new walltype();
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = coord.x << 4;
                    walls[wallid].y = -coord.y << 4;
                    walls[wallid].point2 = (short) point2;
                    walls[wallid].shade = sectnum.floorshade;
                    walls[wallid].line = line;

                    // Panning comes from the right sidedef: xoffset as it is, yoffset doubled,
                    // both cut to one byte. xoffset 300 stores 44, and yoffset 100 gives 200,
                    // which the byte cast turns into -56.
                    walls[wallid].xpanning = (byte) ((map.sidedefs[map.linedefs[line].right_Sidedef].xoffset) & 0xFF);
                    walls[wallid].ypanning = (byte) ((map.sidedefs[map.linedefs[line].right_Sidedef].yoffset << 1) & 0xFF);

                    // Textures and both tags come from the line only when this sector owns its
                    // right side. Walls on a line's left side get neither here.
                    if (num == map.sidedefs[map.linedefs[line].right_Sidedef].sector) {
                        walls[wallid].prepareTextures(map, line, dukeres);
                        walls[wallid].lotag = map.linedefs[line].sector_Tag;
                        walls[wallid].hitag = map.linedefs[line].special_Type;
                    }
                    
                    //if sec lower unpegged
                    if ((map.linedefs[line].flags & 1) == 1) {
                        // Bit 1 of the line flags becomes bit 1 of cstat.
                        walls[wallid].cstat |= 1;
                    }
                    
                    // sector effects
                    
                    if (map.sectors[num].type == 9) {
                        // The source sector type is copied onto the sector. Type 9 sets lotag
                        // 32767 and type 11 sets lotag 11. Types 5, 7, 16 and 4 set floorpal, and
                        // type 4 also sets ceilingpal 4. Types 1, 2, 3, 8, 10, 12, 13, 14 and 17
                        // put their own number in ceilingpal, which prepare later turns into
                        // sprites or sector doors and resets. The same assignments repeat for
                        // every wall with the same result.
                        sectnum.lotag = 32767;
                    }
                    if (map.sectors[num].type == 5) {
                        sectnum.floorpal = 51;
                    }
                    if (map.sectors[num].type == 7) {
                        sectnum.floorpal = 50;
                    }
                    if (map.sectors[num].type == 11) {
                        sectnum.lotag = 11;
                    }
                    if (map.sectors[num].type == 16) {
                        sectnum.floorpal = 52;
                    }
                    if (map.sectors[num].type == 4) {
                        sectnum.floorpal = 52;
                        sectnum.ceilingpal = 4;
                    }
                    if (map.sectors[num].type == 1) {
                        sectnum.ceilingpal = 1;
                    }

                    if (map.sectors[num].type == 2) {
                        sectnum.ceilingpal = 2;
                    }
                    if (map.sectors[num].type == 3) {
                        sectnum.ceilingpal = 3;
                    }
                    if (map.sectors[num].type == 8) {
                        sectnum.ceilingpal = 8;
                    }
                    //blood
                    if (map.sectors[num].type == 12) {
                        sectnum.ceilingpal = 12;
                    }
                    if (map.sectors[num].type == 13) {
                        sectnum.ceilingpal = 13;
                    }
                    if (map.sectors[num].type == 17) {
                        sectnum.ceilingpal = 17;
                    }
                    //sector doors
                    if (map.sectors[num].type == 10) {
                        sectnum.ceilingpal = 10;
                    }

                    if (map.sectors[num].type == 14) {
                        sectnum.ceilingpal = 14;
                    }

                    // hitag takes the source sector tag, so line specials carrying the same tag
                    // find this sector in linedef_types.
                    sectors[num].hitag = map.sectors[num].tag;
                    wallcount++;

                }

            }
            // set sector wall pointer
            wallptr = wallcount;
            // wallcount advanced once per wall written, so subtracting wallnum gives the first
            // slot. Starting at 10 with 4 walls, wallcount ends at 14 and wallptr is 10.
            sectnum.wallptr = (short) (wallptr - sectnum.wallnum);
            // add sector with cutting off inner loops
            if (sectnum.inner_lines.size() > 0 && !(map.format == 5)) {
                int wallnum = wallcount;
                List<sectortype> outsectors = new ArrayList<sectortype>();
                List<Integer> inner_lines = sectnum.inner_lines;
                // for every inner sectors
                while (inner_lines.size() > 0) {

                    sectortype s = null;
                    if (outsectors.size() > 0) {
                        int inner = inner_lines.get(0);
                        int start = map.linedefs[inner].start_Vertex;
                        int end = map.linedefs[inner].end_Vertex;
                        for (int i = 0; i < outsectors.size(); i++) {
                            sectortype sect = outsectors.get(i);
                            // The midpoint is scaled like the wall coordinates before the inside
                            // test; the division truncates toward zero.
                            int cx = (map.vertexes[start].x + map.vertexes[end].x) / 2;
                            int cy = (map.vertexes[start].y + map.vertexes[end].y) / 2;
                            if (inside(cx << 4, -cy << 4, sect) == 1) {
                                s = sect;
                                break;
                            }
                        }
                    } else {
                        s = sectnum;
                    }

                    splitsector(map, s, wallnum, 0, outsectors, inner_lines);
                    if (outsectors.size() > 0) {
                        // The first free slot is recomputed as startwallptr plus the wall counts
                        // of every piece so far.
                        wallnum = startwallptr;
                        for (sectortype i : outsectors) {
                            wallnum = wallnum + i.wallnum;
                        }
                    }
                }
                if (outsectors.size() > 0) {
                    wallnum = startwallptr;
                    for (sectortype i : outsectors) {
                        sectors_list.add(i);
                        wallnum = wallnum + i.wallnum;
                    }
                    wallcount = wallnum;
                    return wallcount;
                }

            }

            sectors_list.add(sectnum);

        } else {
            // Nulling the entry keeps it out of the open-end search in later build_sector calls.
            sectors[num] = null;
            log("unclosed sector " + num, debug);
        }

        return wallcount;

    }

    /**
     * Turns inner lines of sectnum into new walls written from slot wallnum, and returns
     * outsectors, the pieces that replace sectnum. A chain with both ends on walls of the same
     * loop cuts sectnum in two. A line joining two different loops becomes a three-wall sector
     * with a matching hole. A chain touching no wall becomes a hole in sectnum plus a new sector
     * filling it. build_sector keeps calling this while inner_lines is not empty.
     */
    public List<sectortype> splitsector(Doommap map, sectortype sectnum, int wallnum, int inner_ind, List<sectortype> outsectors, List<Integer> inner_lines) {

        int inner = inner_lines.get(inner_ind);

        // snumwalls is the first free slot, where the chain's walls are written. danumwalls first
        // counts those walls and later becomes an absolute slot. firstinner keeps the chain's
        // start for the texture copy below.
        int snumwalls = wallnum;
        int newnumwalls = snumwalls;
        int danumwalls = 0;
        int firstinner = snumwalls;

        int startwall = sectnum.wallptr;
        int endwall = startwall + sectnum.wallnum - 1;
        int splitstartwall = -1;
        int splitendwall = -1;

        int wallid = -1;
        // removed records, by list position, which lines were already taken out, so the exit paths
        // do not remove the current line a second time.
        boolean removed[] = new boolean[inner_lines.size()];

        int start = map.linedefs[inner].start_Vertex;

        // start inner lines
        for (int l = startwall; l <= endwall; l++) {
            // The chain starts on the sector where a wall has the same scaled coordinates as the
            // inner line's start vertex. The y comparison undoes the negation, since walls store
            // -y << 4. That wall becomes splitstartwall, and the first chain wall is written at
            // its position.
            if (map.vertexes[start].x << 4 == walls[l].x) {
                if (map.vertexes[start].y << 4 == -walls[l].y) {

                    splitstartwall = l;
                    wallid = snumwalls + danumwalls;
                    inner_lines.remove(inner_ind);
                    removed[inner_ind] = true;

                    walls[wallid] = new walltype();
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = walls[l].x;
                    walls[wallid].y = walls[l].y;
                    walls[wallid].point2 = (short) (wallid + 1);
                    walls[wallid].shade = sectnum.floorshade;
                    walls[wallid].line = inner;

                    walls[wallid].prepareTextures(map, inner, dukeres);

                    walls[wallid].lotag = map.linedefs[inner].sector_Tag;
                    walls[wallid].hitag = map.linedefs[inner].special_Type;

                    danumwalls++;
                }
            }
        }

        int cycle = 0;
        // At most 2 * snumwalls + 1 passes. Once a start wall is known, the pass either finishes a
        // split and returns or gives up and returns. Otherwise it steps the start back one line
        // along the chain and tries the walls again. A chain that never touches a wall falls
        // through to the free-floating cases below.
        do {
            if (splitstartwall != -1) {
                // split sector for inner part sector creation

                int end = map.linedefs[inner].end_Vertex;
                // splitendwall is the last wall matching the chain's end vertex.
                for (int l = startwall; l <= endwall; l++) {
                    if (map.vertexes[end].x << 4 == walls[l].x) {
                        if (map.vertexes[end].y << 4 == -walls[l].y) {
                            splitendwall = l;
                        }
                    }
                }

                // The chain's end is not yet on the sector's walls. Inner lines starting where the
                // last one ended are followed, one new wall each, until one ends on them or none
                // starts there.
                while (splitendwall == -1) {
                    if (inner_lines.size() == 0) {
                        log("bad line " + inner, debug);
                        break;
                    }
                    boolean found = false;
                    for (int l = 0; l < inner_lines.size(); l++) {
                        int line = inner_lines.get(l);
                        int p = map.linedefs[line].start_Vertex;
                        if (p == end) {
                            inner = inner_lines.get(l);
                            inner_ind = l;
                            found = true;
                        }
                    }
                    if (!found) {
                        log("bad line " + inner, debug);
                        break;
                    }
                    end = map.linedefs[inner].end_Vertex;
                    for (int l = startwall; l <= endwall; l++) {
                        if (map.vertexes[end].x << 4 == walls[l].x) {
                            if (map.vertexes[end].y << 4 == -walls[l].y) {
                                splitendwall = l;
                            }
                        }
                    }
                    inner_lines.remove(inner_ind);
                    removed[inner_ind] = true;
                    wallid = snumwalls + danumwalls;

                    walls[wallid] = new walltype();
                    int startP = map.linedefs[inner].start_Vertex;
                    Vertex coord = new Vertex(map.vertexes[startP].x, map.vertexes[startP].y);
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = coord.x << 4;
                    walls[wallid].y = -coord.y << 4;
                    walls[wallid].point2 = (short) (wallid + 1);
                    walls[wallid].shade = sectnum.floorshade;
                    walls[wallid].line = inner;

                    walls[wallid].prepareTextures(map, inner, dukeres);

                    walls[wallid].lotag = map.linedefs[inner].sector_Tag;
                    walls[wallid].hitag = map.linedefs[inner].special_Type;

                    danumwalls++;
                }

                // Different loop numbers mean the chain joins the outer boundary to a hole, or one
                // hole to another. A cut there does not divide the area into two sectors, so the
                // line gets its own small sector instead.
                if (loopnumofsector(sectnum, splitstartwall) != loopnumofsector(sectnum, splitendwall)) {
                    // skip inner line without special or middle texture
                    if (map.linedefs[inner].special_Type <= 0 && Textures.getWalls_tex(map.sidedefs[map.linedefs[inner].right_Sidedef].middle_tex, map.format, dukeres) <= 0) {
                        if (!removed[inner_ind]) {
                            inner_lines.remove(inner_ind);
                        }
                        return outsectors;
                    }

                    // inner line connects different loops, adding bad inner line
                    log("adding bad inner line - loop: " + inner, debug);

                    boolean added = false;
                    int index = -1;
                    for (int sind = 0; sind < outsectors.size(); sind++) {
                        sectortype s = outsectors.get(sind);
                        if (s == sectnum) {
                            index = sind;
                            added = true;
                        }
                    }

                    // Pieces after sectnum in outsectors move up 3 slots to free room after
                    // sectnum's walls. The last wall moves first, so nothing is overwritten before
                    // it is copied.
                    for (int s = outsectors.size() - 1; s > index; s--) {
                        int offset = 3;
                        sectortype sec = outsectors.get(s);
                        int startw = sec.wallptr;
                        int endw = startw + sec.wallnum - 1;
                        for (int w = endw; w >= startw; w--) {
                            walls[w + offset] = walls[w].copy();
                            walls[w + offset].wallid += offset;
                            walls[w + offset].point2 += offset;
                        }
                        sec.wallptr += offset;

                    }

                    // The three walls are the line's start, its end and a point 32 units to one
                    // side of its midpoint. Together they form a triangle added to sectnum as an
                    // extra loop.
                    int line = inner;
                    int pos = 0;
                    pos = sectnum.wallptr + sectnum.wallnum;

                    wallid = pos;
                    walls[wallid] = new walltype();

                    //start
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = map.vertexes[map.linedefs[line].start_Vertex].x << 4;
                    walls[wallid].y = -map.vertexes[map.linedefs[line].start_Vertex].y << 4;
                    walls[wallid].point2 = (short) (wallid + 1);
                    walls[wallid].shade = sectnum.floorshade;
                    walls[wallid].line = line;

                    walls[wallid].prepareTextures(map, line, dukeres);

                    walls[wallid].lotag = map.linedefs[line].sector_Tag;
                    walls[wallid].hitag = map.linedefs[line].special_Type;
                    if ((map.linedefs[line].flags & 1) == 1) {
                        walls[wallid].cstat |= 1;
                    }

                    wallid = walls[wallid].point2; //1       

                    walls[wallid] = new walltype();
                    //end
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = map.vertexes[map.linedefs[line].end_Vertex].x << 4;
                    walls[wallid].y = -map.vertexes[map.linedefs[line].end_Vertex].y << 4;
                    walls[wallid].point2 = (short) (wallid + 1);

                    wallid = walls[wallid].point2;//2

                    Vertex cen = getCenter(map, line);
                    int x = cen.x << 4;
                    int y = -cen.y << 4;

                    // get perpendicular
                    int sx = map.vertexes[map.linedefs[line].start_Vertex].x << 4;
                    int sy = -map.vertexes[map.linedefs[line].start_Vertex].y << 4;
                    int ex = map.vertexes[map.linedefs[line].end_Vertex].x << 4;
                    int ey = -map.vertexes[map.linedefs[line].end_Vertex].y << 4;

                    // v is scaled to a length of about 32, since len is the length divided by 32.
                    // For a line from (0,0) to (100,0), scaled to (0,0)-(1600,0), len is 50 and v
                    // becomes (32, 0). The third point is then (800 - 0, 0 + 32), 32 units off the
                    // midpoint along (-vy, vx).
                    int vx = (ex - sx);
                    int vy = (ey - sy);
                    double len = Math.sqrt(vx * vx + vy * vy) / 32f;
                    vx = (int) (vx / len);
                    vy = (int) (vy / len);

                    walls[wallid] = new walltype();
                    //2
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = x - vy;
                    walls[wallid].y = y + vx;
                    walls[wallid].point2 = (short) pos;

                 // sectnum gains the triangle as another loop; the pieces after it were already
                 // moved to make room.
                 sectnum.wallnum = (short) (sectnum.wallnum + 3);

                    if (!added) {
                        outsectors.add(sectnum);
                    }

                    // lastwall ends at the last wall of the last piece in outsectors, or at
                    // sectnum's own last wall when none follow, so the new sector is placed after
                    // everything.
                    int lastwall = sectnum.wallptr + sectnum.wallnum - 1;
                    for (int s = index + 1; s < outsectors.size(); s++) {
                        sectortype sec = outsectors.get(s);
                        int startw = sec.wallptr;
                        int endw = startw + sec.wallnum - 1;

                            lastwall = endw;

                    }

                    // When clockdir returns 0, the triangle's first two points swap, which
                    // reverses its winding.
                    if (clockdir((short) pos) == 0) {
                        flipwalls(pos, pos + 2);
                    }

                    //add sector
                    sectortype secondsector = sectnum.copy();
                    // The new sector copies sectnum's properties and takes the triangle's walls in
                    // reverse slot order, since wallid counts down. Textures, tags, cstat and line
                    // are cleared, and point2 is rewritten to run through its own three slots and
                    // close at s.
                    secondsector.wallptr = (short) (lastwall + 1);
                    secondsector.wallnum = 3;
                    secondsector.sectorid = outsectors.size() + 1;

                    int s = secondsector.wallptr;
                    int e = s + secondsector.wallnum - 1;
                    
                    for (int i = s; i <= e; i++) {
                        walls[i] = walls[wallid--].copy();
                        //zeroing loops and lines
                        if (walls[i].line > 0 && (map.linedefs[line].flags & 1) == 1) {
                            walls[i - 1].cstat |= 1;
                        }

                        walls[i].upper_tex = 0;
                        walls[i].lower_tex = 0;
                        walls[i].middle_tex = 0;
                        walls[i].b_upper_tex = 0;
                        walls[i].b_lower_tex = 0;
                        walls[i].b_middle_tex = 0;
                        walls[i].line = -1;

                        walls[i].lotag = 0;
                        walls[i].hitag = 0;
                        walls[i].cstat = 0;
                        walls[i].point2 = (short) (i + 1);

                    }

                    walls[e].point2 = (short) s;
                    outsectors.add(secondsector);

                    if (!removed[inner_ind]) {
                        inner_lines.remove(inner_ind);
                    }
                    return outsectors;
                }

                // Same-loop split. From here danumwalls is an absolute slot: the next free one
                // after the chain walls written from snumwalls.
                newnumwalls = danumwalls + snumwalls;
                danumwalls = newnumwalls;

                //make right side of outer split sector
                int m = splitendwall;
                // First piece: the chain walls from snumwalls, then copies of the outer walls from
                // splitendwall around to just before splitstartwall, closed back to snumwalls.
                while (m != splitstartwall) { //outer loop
                    walls[danumwalls] = walls[m].copy();
                    walls[danumwalls].point2 = (short) (danumwalls + 1);
                    danumwalls++;
                    m = walls[m].point2;
                }
                walls[danumwalls - 1].point2 = (short) snumwalls;

                // get inside lines
                int loopnum = loopnumofsector(sectnum, splitstartwall);
                int k;
                int hole_wall = snumwalls;
                int lastloop = loopnum;
                // Holes of sectnum for which loopinside gives 1 against the first piece are copied
                // whole after it. Loops are contiguous, so k changing from lastloop picks each
                // other loop once, at its first wall.
                for (int j = startwall; j <= endwall; j++) {
                    k = loopnumofsector(sectnum, j);
                    if (k != lastloop && k != loopnum) {
                        lastloop = k;

                        if (loopinside(walls[j].x, walls[j].y, (short) hole_wall) == 1) {
                            // copy hole loop
                            danumwalls = copyloop(j, j, danumwalls, danumwalls);
                        }
                    }
                }

                //make hole
                int secondstartwall = danumwalls;
                int c = 0;
            // Second piece, first part: slots newnumwalls down to snumwalls + 1, that is, the
            // chain's end point and then its inner points backwards, leaving out the start. Each
            // gets textures from the chain's lines in forward order through firstinner + c, and
            // its cstat is cleared.
            for (int j = newnumwalls; j > snumwalls; j--) {

                walls[danumwalls] = walls[j].copy();
                walls[danumwalls].point2 = (short) (danumwalls + 1);
                walls[danumwalls].cstat = 0;
                walls[danumwalls].prepareTextures(map, walls[firstinner + c].line, dukeres);

                c++;
                danumwalls++;
            }

                // Then the outer walls from splitstartwall around to just before splitendwall,
                // closed back to secondstartwall.
                m = splitstartwall;
                while (m != splitendwall) { //outer loop
                    //copy right side
                    walls[danumwalls] = walls[m].copy();
                    walls[danumwalls].point2 = (short) (danumwalls + 1);

                    danumwalls++;
                    m = walls[m].point2;
                }
                walls[danumwalls - 1].point2 = (short) (secondstartwall);

                // if other inner loops inside current sector
                loopnum = loopnumofsector(sectnum, splitstartwall);
                lastloop = loopnum;
                // Holes that loopinside placed outside the first piece go into the second piece.
                for (int j = startwall; j <= endwall; j++) {

                    k = loopnumofsector(sectnum, j);
                    if (k != lastloop && k != loopnum) {
                        lastloop = k;
                        if (loopinside(walls[j].x, walls[j].y, (short) hole_wall) == 0) {
                            danumwalls = copyloop(j, j, danumwalls, danumwalls);
                        }
                    }
                }

                //prepare sectors
                sectortype firstsector = sectnum.copy();
                sectortype secondsector = sectnum.copy();

                //new sector
                firstsector.wallptr = (short) (hole_wall);
                // Example: original walls 10 to 13 (wallptr 10, wallnum 4) and wallnum passed as
                // 14. The first piece starts at 14, and after the original walls are deleted below
                // it starts at 10.
                firstsector.wallnum = (short) (secondstartwall - hole_wall);
                firstsector.sectorid = outsectors.size();

                //outsector
                secondsector.wallptr = (short) (secondstartwall);
                secondsector.wallnum = (short) (danumwalls - secondstartwall);
                secondsector.sectorid = outsectors.size() + 1;

                //delete line
                if (secondsector.wallnum >= 3 && firstsector.wallnum >= 3) {
                    // Both pieces need at least 3 walls. sectnum's old walls are deleted by moving
                    // every later slot down by its wallnum, renumbering wallid, and lowering each
                    // point2 that pointed at or past its first slot. The pieces are then added,
                    // the wallptr of every entry from sectnum's position onward drops by the same
                    // amount, and sectnum leaves the list.
                    startwall = sectnum.wallptr;
                    endwall = startwall + sectnum.wallnum - 1;

                    // delete closed loop
                    int j = endwall - startwall + 1;
                    int offs = -j;
                    for (int i = startwall; i < danumwalls + offs; i++) {
                        walls[i] = walls[i - offs].copy();

                    }
                    danumwalls = (danumwalls + offs);
                    for (int i = 0; i < danumwalls; i++) {
                        walls[i].wallid = i;
                        //correct point2 after delete
                        if (walls[i].point2 >= startwall) {
                            walls[i].point2 = (short) (walls[i].point2 + offs);
                        }

                    }

                    outsectors.add(firstsector);
                    outsectors.add(secondsector);
                    int index = 0;
                    for (int sind = 0; sind < outsectors.size(); sind++) {
                        sectortype s = outsectors.get(sind);
                        if (s == sectnum) {
                            index = sind;
                        }
                    }
                    for (int sind = index; sind < outsectors.size(); sind++) {
                        sectortype s = outsectors.get(sind);
                        s.wallptr = (short) (s.wallptr - sectnum.wallnum);
                    }
                    outsectors.remove(sectnum);
                } else {
                    // This message and the ones below that use the one-argument log print whatever
                    // debug is.
                    log("bad inner line - sector wallnum < 3: " + inner);
                    if (!removed[inner_ind]) {
                        inner_lines.remove(inner_ind);
                    }
                    return outsectors;

                }
                return outsectors;

            } else {

                // No wall matched the chain's start, so step back to an inner line that ends at
                // start (the last one in the list). Its start vertex is tested against the walls.
                for (int l = 0; l < inner_lines.size(); l++) {
                    int line = inner_lines.get(l);
                    int p = map.linedefs[line].end_Vertex;
                    if (p == start) {
                        inner = inner_lines.get(l);
                        inner_ind = l;
                    }
                }

                start = map.linedefs[inner].start_Vertex;
                // search start wall for other sector cutting
                for (int l = startwall; l <= endwall; l++) {
                    if (map.vertexes[start].x << 4 == walls[l].x) {
                        if (map.vertexes[start].y << 4 == -walls[l].y) {
                            splitstartwall = l;
                            inner_lines.remove(inner_ind);
                            removed[inner_ind] = true;
                            wallid = snumwalls + danumwalls;

                            walls[wallid] = new walltype();
                            walls[wallid].wallid = wallid;
                            walls[wallid].x = walls[l].x;
                            walls[wallid].y = walls[l].y;
                            walls[wallid].point2 = (short) (wallid + 1);
                            walls[wallid].shade = sectnum.floorshade;
                            walls[wallid].line = inner;

                            walls[wallid].prepareTextures(map, inner, dukeres);

                            walls[wallid].lotag = map.linedefs[inner].sector_Tag;
                            walls[wallid].hitag = map.linedefs[inner].special_Type;

                            danumwalls++;
                        }
                    }
                }

            }
            cycle++;
        } while (cycle <= 2 * snumwalls);

        // forDelete serves both as a map from a line to the next line of a closed chain and as the
        // set of lines used. inner_lines.remove with an Integer removes by value, while
        // remove(int), used elsewhere, removes by position.
        Integer[] forDelete = new Integer[MAXWALLS];
        boolean loop = false;
        start = map.linedefs[inner].start_Vertex;

        // for all other last lines find borders
        for (int l = 0; l < inner_lines.size(); l++) {
            // The chain is closed when some inner line ends at the start vertex of inner.
            int line = inner_lines.get(l);
            int p = map.linedefs[line].end_Vertex;
            if (p == start) {
                loop = true;
            }
        }
        if (loop) {

            boolean added = false;
            int index = -1;
            for (int sind = 0; sind < outsectors.size(); sind++) {
                sectortype s = outsectors.get(sind);
                if (s == sectnum) {
                    index = sind;
                    added = true;
                }

            }

            int line = inner;

            // loop inner lines
            //add branches for current path 
            while (forDelete[line] == null) {
                // Walks the closed chain from inner, recording each line's successor in forDelete,
                // until it comes back to a line already recorded. danumwalls counts the lines; it
                // is still 0 here because no wall matched the chain.
                int p = map.linedefs[line].end_Vertex;

                for (int line2 : inner_lines) {
                    int p2 = map.linedefs[line2].start_Vertex;

                    if (p == p2) {
                        forDelete[line] = line2;
                        line = line2;
                        danumwalls++;
                        break;
                    }
                }

            }

            // Later pieces move up by the chain length, last wall first, to make room after
            // sectnum.
            for (int s = outsectors.size() - 1; s > index; s--) {
                sectortype sec = outsectors.get(s);
                int startw = sec.wallptr;
                int endw = startw + sec.wallnum - 1;
                for (int w = endw; w >= startw; w--) {
                    walls[w + danumwalls] = walls[w].copy();
                    walls[w + danumwalls].wallid += danumwalls;
                    walls[w + danumwalls].point2 += danumwalls;
                }
                sec.wallptr += danumwalls;

            }

            int lastwall = sectnum.wallptr + sectnum.wallnum - 1;
            for (int s = index + 1; s < outsectors.size(); s++) {
                sectortype sec = outsectors.get(s);
                int startw = sec.wallptr;
                int endw = startw + sec.wallnum - 1;
                lastwall = endw;
            }

            //create walls branches for outesector
            int pos = sectnum.wallptr + sectnum.wallnum;

            // creating branch
            for (int count = 0; count < danumwalls; count++) {
                // One wall per chain line, at its start vertex and in chain order, closed back to
                // pos; together they form a hole loop in sectnum.
                wallid = pos + count;
                walls[wallid] = new walltype();
                walls[wallid].wallid = wallid;
                walls[wallid].x = map.vertexes[map.linedefs[line].start_Vertex].x << 4;
                walls[wallid].y = -map.vertexes[map.linedefs[line].start_Vertex].y << 4;
                walls[wallid].point2 = (short) (wallid + 1);
                walls[wallid].shade = sectnum.floorshade;
                walls[wallid].line = line;

                walls[wallid].prepareTextures(map, line, dukeres);

                walls[wallid].lotag = map.linedefs[line].sector_Tag;
                walls[wallid].hitag = map.linedefs[line].special_Type;

                line = forDelete[line];
            }

            walls[wallid].point2 = (short) pos;
            sectnum.wallnum = (short) (sectnum.wallnum + danumwalls);

            // max wall index
            if (lastwall < wallid) {
                lastwall = wallid;
            }
            if (!added) {
                outsectors.add(sectnum);
            }

            // Flipping reverses the hole's coordinates when clockdir returns 0. For 4 walls at
            // pos, the pairs (pos, pos + 3) and (pos + 1, pos + 2) swap.
            if (clockdir((short) pos) == 0) {
                flipwalls(pos, pos + danumwalls);
            }

            //remove loop inner lines
            for (int d = 0; d < forDelete.length; d++) {
                if (forDelete[d] != null) {
                    inner_lines.remove(forDelete[d]);
                }
            }

            //add sector
            sectortype secondsector = sectnum.copy();
            secondsector.wallptr = (short) (lastwall + 1);
            secondsector.wallnum = (short) (danumwalls);
            secondsector.sectorid = outsectors.size() + 1;

            int startloop = pos;
            int endloop = pos + danumwalls - 1;
            int newid = secondsector.wallptr;
            
            //walls reversion 
            for (int i = endloop; i >= startloop; i--) {
                // The new sector copies the hole walls in reverse slot order and keeps their
                // textures. Each hole wall first stores its loop number in loopnum for the test
                // below.
                walls[i].loopnum = loopnumofsector(sectnum, i);
                walls[newid] = walls[i].copy();
                walls[newid].wallid = newid;
                walls[newid].point2 = (short) (newid + 1);
                newid++;
            }

            walls[newid - 1].point2 = (short) secondsector.wallptr;

            outsectors.add(secondsector);

            int startw = sectnum.wallptr;
            int endw = sectnum.wallptr + sectnum.wallnum - 1;

            boolean addloop = false;
            boolean[] loopwalls = new boolean[MAXWALLS];
            int lastloopwall = 0;
            // fiding branches for new sector
            for (int i = startw; i <= endw; i++) {

                // Walls of sectnum that lie inside the new sector and whose loop number differs
                // from their loopnum field are collected. They are appended to the new sector as
                // one extra loop, then taken out of sectnum by moving the following slots down.
                if (inside(walls[i].x, walls[i].y, secondsector) == 1 && loopnumofsector(sectnum, i) != walls[i].loopnum) {
                    loopwalls[i] = true;
                    addloop = true;
                    if (lastloopwall < i) {
                        lastloopwall = i;
                    }
                }

            }

            //fix innerloop walls
            if (addloop) {
                pos = secondsector.wallptr + secondsector.wallnum;
                danumwalls = 0;
                //create branches
                for (int i = 0; i < loopwalls.length; i++) {
                    if (loopwalls[i]) {
                        wallid = pos + danumwalls;
                        walls[wallid] = walls[i].copy();
                        walls[wallid].wallid = wallid;
                        walls[wallid].point2 = (short) (wallid + 1);
                        danumwalls++;
                    }
                }

                walls[wallid].point2 = (short) pos;
                secondsector.wallnum = (short) (secondsector.wallnum + danumwalls);

                if (!added) {
                    index = 0;
                }
                startw = lastloopwall + 1;
                endw = sectnum.wallptr + sectnum.wallnum - 1;
                // delete branches from sector
                for (int w = startw; w <= endw; w++) {
                    walls[w - danumwalls] = walls[w].copy();
                    walls[w - danumwalls].wallid -= danumwalls;
                    walls[w - danumwalls].point2 -= danumwalls;
                }
                sectnum.wallnum = (short) (sectnum.wallnum - danumwalls);

                for (int s = index + 1; s < outsectors.size(); s++) {
                    sectortype sec = outsectors.get(s);
                    startw = sec.wallptr;
                    endw = startw + sec.wallnum - 1;

                    for (int w = startw; w <= endw; w++) {
                        walls[w - danumwalls] = walls[w].copy();
                        walls[w - danumwalls].wallid -= danumwalls;
                        walls[w - danumwalls].point2 -= danumwalls;
                    }
                    sec.wallptr -= danumwalls;

                }

            }
            log("loop", debug);
            return outsectors;

        }

        // new sector
        boolean added = false;
        int index = -1;

        for (int sind = 0; sind < outsectors.size(); sind++) {
            sectortype s = outsectors.get(sind);
            if (s == sectnum) {
                index = sind;
                added = true;
            }

        }

        // Open chain: walk forward to its last line. count restarts at every step, so the walk
        // stops only after 2 * size passes in a row find no next line.
        int line = inner;

        // loop inner lines
        //search new inners
        for (int count = 0; count < 2 * inner_lines.size(); count++) {

            int p = map.linedefs[line].end_Vertex;
            for (int line2 : inner_lines) {
                int p2 = map.linedefs[line2].start_Vertex;
                if (p == p2) {
                    line = line2;
                    count = 0;
                    break;
                }
            }
        }

        // From that end, walk back along lines that share startVertex at either end. direction is
        // 0 when the shared point is the line's end_Vertex and 1 when it is its start_Vertex, and
        // nextLine records each link. danumwalls counts the lines, and startVertex ends at the
        // chain's free end.
        int startLine = line;
        danumwalls = 1;
        int startVertex = map.linedefs[line].start_Vertex;

        boolean[] handled = new boolean[MAXWALLS];
        Integer[] nextLine = new Integer[MAXWALLS]; // index - line, value - next line in sector; null - no line;
        int[] direction = new int[MAXWALLS]; // index - line, value - planerot direction; 0 - not rotation, 1 - rotation;

        for (int count = 0; count < 2 * inner_lines.size(); count++) {
            for (int line2 : inner_lines) {
                int p1 = map.linedefs[line2].end_Vertex;
                int p2 = map.linedefs[line2].start_Vertex;
                if (line != line2 && !handled[line2]) {
                    if (startVertex == p1 || startVertex == p2) {
                        if (startVertex == p1) {
                            direction[line2] = 0;
                            startVertex = p2;
                        } else if (startVertex == p2) {
                            direction[line2] = 1;
                            startVertex = p1;
                        }
                        danumwalls++;
                        handled[line] = true;
                        nextLine[line] = line2;
                        line = line2;
                        count = 0;
                        break;
                    }
                }

            }
        }

        //make room for the new walls
        for (int s = outsectors.size() - 1; s > index; s--) {
            // Room is made for the walls about to be written: the chain length plus one closing
            // wall, or 3 for a single line that becomes a triangle.
            int offset = danumwalls;

            if (danumwalls > 1) {
	    offset += 1;
            } else {
                offset = 3;
            }
            sectortype sec = outsectors.get(s);
            int startw = sec.wallptr;
            int endw = startw + sec.wallnum - 1;
            for (int w = endw; w >= startw; w--) {
                walls[w + offset] = walls[w].copy();
                walls[w + offset].wallid += offset;
                walls[w + offset].point2 += offset;
            }
            sec.wallptr += offset;

        }

        //make one new sector        
        int count = 0;
        line = startLine;
        int pos = sectnum.wallptr + sectnum.wallnum;

        // creating inner loop walls
        while (count < danumwalls) {

            // Each chain line gives a wall at the point it shares with the previous line. When the
            // chain runs out, one more wall at the free end closes the polygon back to pos.
            wallid = pos + count;
            walls[wallid] = new walltype();
            walls[wallid].wallid = wallid;
            int vertex = map.linedefs[line].end_Vertex;
            if (direction[line] == 1) {
                vertex = map.linedefs[line].start_Vertex;
            }
            walls[wallid].x = map.vertexes[vertex].x << 4;
            walls[wallid].y = -map.vertexes[vertex].y << 4;
            walls[wallid].point2 = (short) (wallid + 1);
            walls[wallid].shade = sectnum.floorshade;
            walls[wallid].line = line;
            walls[wallid].prepareTextures(map, line, dukeres);
            walls[wallid].lotag = map.linedefs[line].sector_Tag;
            walls[wallid].hitag = map.linedefs[line].special_Type;
            if ((map.linedefs[line].flags & 1) == 1) {
                walls[wallid].cstat |= 1; // sec lower unpegged
            }

            forDelete[line] = line;

            if (nextLine[line] != null) {
                line = nextLine[line];
                count++;
            } else {
                //creating dummy branches for connect creating loop
                if (danumwalls > 1) {
                    wallid = pos + count + 1;
                    walls[wallid] = new walltype();
                    walls[wallid].wallid = wallid;
                    walls[wallid].x = map.vertexes[startVertex].x << 4;
                    walls[wallid].y = -map.vertexes[startVertex].y << 4;
                    walls[wallid].point2 = (short) pos;
                    danumwalls++;
                }
                break;
            }
        }
        sectnum.wallnum = (short) (sectnum.wallnum + danumwalls);

        // A single line has no neighbour to close against, so two walls are added, the line's
        // other end and a point 32 units off its midpoint, giving a triangle as in the
        // different-loop case.
        if (danumwalls == 1) {
            int first = wallid;
            wallid = walls[wallid].point2;
            walls[wallid] = new walltype();
            walls[wallid].wallid = wallid;

            int vertex = map.linedefs[line].start_Vertex;
            if (direction[line] == 1) {
                vertex = map.linedefs[line].end_Vertex;
            }
            walls[wallid].x = map.vertexes[vertex].x << 4;
            walls[wallid].y = -map.vertexes[vertex].y << 4;
            walls[wallid].point2 = (short) (wallid + 1);
            wallid = walls[wallid].point2;

            Vertex cen = getCenter(map, line);
            int x = cen.x << 4;
            int y = -cen.y << 4;

            // get perpendicular
            int sx = map.vertexes[map.linedefs[line].start_Vertex].x << 4;
            int sy = -map.vertexes[map.linedefs[line].start_Vertex].y << 4;
            int ex = map.vertexes[map.linedefs[line].end_Vertex].x << 4;
            int ey = -map.vertexes[map.linedefs[line].end_Vertex].y << 4;

            int vx = (ex - sx);
            int vy = (ey - sy);
            double len = Math.sqrt(vx * vx + vy * vy) / 32f;
            vx = (int) (vx / len);
            vy = (int) (vy / len);

            walls[wallid] = new walltype();

            walls[wallid].wallid = wallid;
            walls[wallid].x = x - vy;
            walls[wallid].y = y + vx;
            walls[wallid].point2 = (short) (first);

            

            sectnum.wallnum = (short) (sectnum.wallnum + 2);
            danumwalls += 2;
        }

        // remove used inner lines
        for (int d = 0; d < forDelete.length; d++) {
            if (forDelete[d] != null) {
                inner_lines.remove(forDelete[d]);
            }
        }

        // If sectnum was not yet a piece, it becomes one, now holding the new hole.
        if (!added) {
            outsectors.add(sectnum);
        }

        int lastwall = sectnum.wallptr + sectnum.wallnum - 1;
        for (int s = index + 1; s < outsectors.size(); s++) {
            sectortype sec = outsectors.get(s);
            int startw = sec.wallptr;
            int endw = startw + sec.wallnum - 1;
            lastwall = endw;
        }

        // For n walls, flipwalls swaps the slots pos + k and pos + n - 1 - k in pairs, reversing
        // the hole's winding when clockdir returns 0.
        if (clockdir((short) pos) == 0) {
            flipwalls(pos, pos + danumwalls);
        }

        //add sector
        sectortype secondsector = sectnum.copy();
        // The new sector goes after all pieces and takes the hole walls in reverse slot order.
        // Textures, tags, cstat and line are cleared, and point2 is rewritten to close at s.
        secondsector.wallptr = (short) (lastwall + 1);
        secondsector.wallnum = (short) (danumwalls);
        secondsector.sectorid = outsectors.size() + 1;

        int s = secondsector.wallptr;
        int e = s + secondsector.wallnum - 1;
        for (int i = s; i <= e; i++) {

            walls[i] = walls[wallid--].copy();

            walls[i].point2 = (short) (i + 1);

            if (walls[i].line > 0 && (map.linedefs[line].flags & 1) == 1) {
                walls[i - 1].cstat |= 1;
            }

            walls[i].upper_tex = 0;
            walls[i].lower_tex = 0;
            walls[i].middle_tex = 0;
            walls[i].b_upper_tex = 0;
            walls[i].b_lower_tex = 0;
            walls[i].b_middle_tex = 0;
            walls[i].line = -1;

            walls[i].lotag = 0;
            walls[i].hitag = 0;
            walls[i].cstat = 0;

        }

        walls[e].point2 = (short) s;

        outsectors.add(secondsector);
        // report unused inner line
        if (forDelete[inner] == null) {
            // These are only reports: the chain never used the original inner line, and it is
            // logged if that line had a special or a middle texture.
            if (map.linedefs[inner].special_Type > 0) {
                log("bad inner line - no walls: " + inner);
            }

            int t = Textures.getWalls_tex(map.sidedefs[map.linedefs[inner].right_Sidedef].middle_tex, map.format, dukeres);
            if (t > 0) {
                log("bad inner texture            : " + inner);
            }
        }

        return outsectors;

    }

    /**
     * Copies the loop that starts at startwall, following point2 until it reaches endwall, into
     * slots from danumwalls on, each copy pointing to the next slot. The last copy's point2
     * becomes lastpoint2 when that is not negative. Returns the next free slot. Example: loop 20
     * -> 21 -> 22 -> 20 copied with (20, 20, 50, 50) gives walls 50, 51, 52 with point2 51, 52, 50
     * and returns 53.
     */
    public int copyloop(int startwall, int endwall, int danumwalls, int lastpoint2) {
        int m;
        m = startwall;
        do {
            walls[danumwalls] = walls[m].copy();
            walls[danumwalls].point2 = (short) (danumwalls + 1);
            danumwalls++;
            m = walls[m].point2;

        } while (m != endwall); //outer loop
        if (lastpoint2 >= 0) {
            walls[danumwalls - 1].point2 = (short) lastpoint2;
        }

        return danumwalls;
    }

    /**
     * Integer division truncates toward zero: vertices (3, 4) and (6, 9) give (4, 6).
     */
    public Vertex getCenter(Doommap map, int line) {

        // midpoint of the linedef
        int start = map.linedefs[line].start_Vertex;
        int end = map.linedefs[line].end_Vertex;

        int cx = (map.vertexes[start].x + map.vertexes[end].x) / 2;
        int cy = (map.vertexes[start].y + map.vertexes[end].y) / 2;

        return new Vertex(cx, cy);
    }

    //point in sector test
    public int inside(int x, int y, short sectnum) {
        int i;
        walltype wal;
        int x1;
        int y1;
        int x2;
        int y2;

        // Even-odd test over the slots wallptr to wallptr + wallnum - 1, all loops included,
        // skipping empty slots. An edge whose ends lie on opposite sides of the horizontal line
        // through y toggles the sign bit of cnt when it crosses on one side of x. x1 decides this
        // when both ends share an x side, otherwise the cross product sign corrected by y2 does.
        // Returns 1 inside, 0 outside, and -1 for a sector number outside 0 to sectors_list.size()
        // - 1. wallnum must be at least 1, since i is decremented before it is tested.
        if ((sectnum >= 0 && sectnum < sectors_list.size())) {
            int cnt = 0;

            int wallid = sectors[sectnum].wallptr;
            i = sectors[sectnum].wallnum;
            do {
                wal = walls[wallid];
                if (wal != null) {
                    y1 = wal.y - y;
                    y2 = walls[wal.point2].y - y;
                    if ((y1 ^ y2) < 0) {
                        x1 = wal.x - x;
                        x2 = walls[wal.point2].x - x;
                        if ((x1 ^ x2) >= 0) {
                            cnt ^= x1;
                        } else {
                            cnt ^= (x1 * y2 - x2 * y1) ^ y2;
                        }
                    }
                }
                wallid++;
            } while ((--i) != 0);
            return (cnt >>> 31);
        }

        return -1;

    }

    /**
     * Same test for a sectortype that need not be in sectors, such as a piece in outsectors; this
     * version has no range check.
     */
    public int inside(int x, int y, sectortype sectnum) {
        int i;
        walltype wal;
        int x1;
        int y1;
        int x2;
        int y2;

        int cnt = 0;

        int wallid = sectnum.wallptr;
        i = sectnum.wallnum;
        do {
            wal = walls[wallid];
            if (wal != null) {
                y1 = wal.y - y;
                y2 = walls[wal.point2].y - y;
                if ((y1 ^ y2) < 0) {
                    x1 = wal.x - x;
                    x2 = walls[wal.point2].x - x;
                    if ((x1 ^ x2) >= 0) {
                        cnt ^= x1;
                    } else {
                        cnt ^= (x1 * y2 - x2 * y1) ^ y2;
                    }
                }
            }
            wallid++;
        } while ((--i) != 0);
        return (cnt >>> 31);

    }

    public void updatesectors(short i, short sectnum) {

        // Finds walls in other sectors that run from this wall's end (x2, y2) back to its start
        // (x1, y1), matching the scaled coordinates exactly, and links the two walls both ways.
        // The last match wins, and a wall with no match keeps -1. Example: wall 5 from (0,0) to
        // (64,0) in sector 0 pairs with wall 9 from (64,0) to (0,0) in sector 1.
        int x1 = walls[i].x;
        int y1 = walls[i].y;
        int point2 = walls[i].point2;

        int x2 = walls[point2].x;
        int y2 = walls[point2].y;

        walls[i].nextsector = -1;
        walls[i].nextwall = -1;
        for (int j = 0; j < numsectors; j++) {
            int startwall = sectors[j].wallptr;
            int endwall = startwall + sectors[j].wallnum - 1;
            for (int k = startwall; k <= endwall; k++) {
                // An empty slot inside a sector's range is filled with a default wall whose point2
                // is its own slot, so the coordinate checks below can read it.
                if (walls[k] == null) {
                    log("hello fucking error :)");
                    walls[k] = new walltype();
                    walls[k].point2 = (short) k;
                }
                if (walls[k].x == x2) {
                    if (walls[k].y == y2) {
                        if (walls[walls[k].point2].x == x1) {
                            if (walls[walls[k].point2].y == y1) {
                                if (j != sectnum) {
                                    walls[i].nextsector = (short) j;
                                    walls[i].nextwall = (short) k;
                                    walls[k].nextsector = (short) sectnum;
                                    walls[k].nextwall = (short) i;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    //inner line search
    public int[] indexCount(List<Integer> lineind, int wallnum) {
        // Counts how often each line number occurs. Values must lie from 0 to wallnum - 1. For [3,
        // 5, 3], counter[3] is 2 and counter[5] is 1.
        int[] counter = new int[wallnum];
        for (int line : lineind) {
            counter[line]++;
        }
        return counter;
    }

    /**
     * Reverses the coordinates of slots numwalls to newnumwalls - 1 (the end is exclusive) by
     * swapping from both ends. point2 links stay put, so the loop's winding reverses.
     * flipwalls(10, 14) swaps 10 with 13 and 11 with 12, while flipwalls(10, 12) swaps only 10 and
     * 11, which is enough to reverse a triangle.
     */
    public void flipwalls(int numwalls, int newnumwalls) {

        int nume = newnumwalls - numwalls;
        for (int i = numwalls; i < numwalls + (nume >> 1); i++) {
            int j = numwalls + newnumwalls - i - 1;

            swapwall(walls[i], walls[j]);
        }

    }

    /**
     * Only x and y are exchanged; tags, textures and point2 stay with their slots.
     */
    public void swapwall(walltype first, walltype second) {

        int tmp = second.x;
        second.x = first.x;
        first.x = tmp;

        tmp = second.y;
        second.y = first.y;
        first.y = tmp;

    }

    /**
     * Prints only when deb is true; callers pass the debug field.
     */
    public void log(String text, boolean deb) {
        if (deb) {
            System.out.println("debug: " + text);
        }
    }

    /**
     * Prints unconditionally.
     */
    public void log(String text) {
        System.out.println("log: " + text);
    }

    /**
     * Returns 0 or 1 for the two windings of the loop that starts at wallstart. The loop must
     * occupy consecutive slots, the last one pointing back to wallstart. It is judged at the
     * vertex with the smallest x, first by where y1 falls between y0 and y2, otherwise by the
     * cross product sign. splitsector flips a new loop when this returns 0, and loopinside starts
     * its parity from it, so the meaning of 0 and 1 must stay fixed.
     */
    public int clockdir(short wallstart) {
        int i;
        long templong, x0, x1, y0, y1, x2, y2, minx;
        int themin;

        minx = 0x7fffffff;
        themin = -1;
        i = wallstart - 1;
        // This finds the wall whose end point has the smallest x. The turn at that vertex decides
        // the winding. The scan stops at slot MAXWALLS.
        do {
            i++;
            if (walls[walls[i].point2].x < minx) {
                minx = walls[walls[i].point2].x;
                themin = i;
            }
        } while (walls[i].point2 != wallstart && i < MAXWALLS);

        x0 = walls[themin].x;
        y0 = walls[themin].y;
        x1 = walls[walls[themin].point2].x;
        y1 = walls[walls[themin].point2].y;
        x2 = walls[walls[walls[themin].point2].point2].x;
        y2 = walls[walls[walls[themin].point2].point2].y;
        if ((y1 >= y2) && (y1 <= y0)) {
            return (0);
        }
        if ((y1 >= y0) && (y1 <= y2)) {
            return (1);
        }

        // The cross product uses long values. For p0 (5, 10), p1 (0, 0) and p2 (5, 5), y1 lies
        // below both neighbours, and (5)(5) - (5)(10) = -25 gives 0.
        templong = (x0 - x1) * (y2 - y1) - (x2 - x1) * (y0 - y1);
        if (templong < 0) {
            return (0);
        }

        return (1);
    }

    /**
     * Parity test of the point (x, y) against the single loop that starts at startwall and follows
     * point2 back to it. After the ends are ordered by y, an edge counts when y1 <= y < y2 and it
     * crosses at or to the right of x. The parity starts from clockdir, so the result also
     * reflects the loop's winding. splitsector sends a hole to the first piece on 1 and to the
     * second on 0.
     */
    public int loopinside(long x, long y, short startwall) {
        int i;
        long x1;
        long x2;
        long y1;
        long y2;
        long templong;

        int cnt = clockdir(startwall);
        i = startwall;
        do {
            x1 = walls[i].x;
            x2 = walls[walls[i].point2].x;
            if (x1 >= x || x2 >= x) {
                y1 = walls[i].y;
                y2 = walls[walls[i].point2].y;
                if (y1 > y2) {
                    templong = x1;
                    x1 = x2;
                    x2 = templong;
                    templong = y1;
                    y1 = y2;
                    y2 = templong;
                }
                if (y1 <= y && y2 > y) {
                    if ((x1 * (y - y2) + x2 * (y1 - y)) <= (x * (y1 - y2))) {
                        cnt ^= 1;
                    }
                }
            }
            i = walls[i].point2;
        } while (i != startwall);
        return (cnt);
    }

    /**
     * Counts the loops that finish before wallnum. A wall whose point2 is below its own slot
     * closes a loop. Returns -1 when wallnum lies outside the sector. Example: walls 10 to 16 with
     * wall 13 pointing to 10 and wall 16 to 14: wall 12 gives 0, wall 15 gives 1.
     */
    public int loopnumofsector(sectortype sectnum, int wallnum) {
        int numloops;
        numloops = 0;
        int startwall = sectnum.wallptr;
        int endwall = startwall + sectnum.wallnum;

        for (int i = startwall; i < endwall; i++) {
            if (i == wallnum) {
                return (numloops);
            }
            if (walls[i].point2 < i) {
                numloops++;
            }
        }
        return -1;
    }

    //Exceptions
    public void linedef_types(Doommap map, int i) {
        // The switch keys on the wall's hitag, which build_sector copied from special_Type. The
        // wall's lotag holds the tag the helpers match against sector hitags. Values with no case
        // add nothing, and splitsector's added sectors have hitag 0 on every wall.
        int type = walls[i].hitag;

        switch (type) {
            default:
                break;
            case 1://door DR
                // simple_door gets the sector across this wall directly rather than tagged
                // sectors. The last argument picks the button: 0 is plain, and 1 to 3 are key
                // switches with different palettes.
                simple_door(i, walls[i].nextsector, false, true, 0);
                break;
            case 2://door DR - SR
            case 86:
            case 103:
                door_switch(i, false, false, 0);
                break;
            case 3://DOOR SR
            case 16:
            case 50:
            case 75:
            case 76:
                door_switch(i, false, false, 0);
                break;
            case 4://door & autoclose WR
            case 29: //door & autoclose SR
            case 90:
                door_switch(i, false, true, 0);
                break;
            case 5:// floor up WR
            case 24: //floor up SR
            case 64:
            case 91:
                // For the floor helpers, the second argument picks the target height in
                // floor_movingup or floor_movingdown. Then come the palette flag (pal 30), the
                // fast flag (sound 171 instead of 170) and the autoclose flag.
                floorup_switch(i, 5, false, false, true, map);
                break;
            case 6: //Fast Crusher Start WR
            case 25: //Ceiling Crusher Start SR
            case 41:
            case 73:
            case 77:
            case 141:
                // ceiling_switch passes z to ceiling_close, which places the mover z above the
                // floor: 0 here and 2048 for the cases below.
                ceiling_switch(i, 0);
                break;
            case 7: //8px stairs SR
                // The last argument is the step height in source units; stairs shifts it left by
                // 8, so 8 becomes 2048.
                stairs_switch(map, i, 8);
                break;
            case 8: //8px stairs WR
                stairs_wall(map, i, 8);
                break;
            case 9: //floor donut  SR
                switch_donut(i);
                break;
            case 10: //floor down  SR
            case 21:
                floordw_switch(i, 0, false, false, true, map);
                break;
            case 12: //light switch WR
            case 80:
                // light_switch turns the value into one lotag/zvel pair for the light sprite;
                // values it does not list add nothing.
                light_switch(i, 2);
                break;
            case 13: //light switch SR
            case 81:
            case 138:
                light_switch(i, 255);
                break;
            case 14: //floor up & fast WR
                floorup_switch(i, 8, true, false, false, map);
                break;
            case 15: //floor up & fast SR
                floorup_switch(i, 7, true, false, false, map);
                break;
            case 17: //light switch SR
                light_switch(i, 3);
                break;
            case 18: //floor up WR
                floorup_switch(i, 4, false, false, false, map);
                break;
            case 19: //floor down WR
            case 102:
                floordw_switch(i, 1, false, false, false, map);
                break;
            case 20: //floor up & fast SR
            case 22:
                floorup_switch(i, 4, true, false, false, map);
                break;
            case 23: //floor down WR
            case 38:
                floordw_switch(i, 0, false, false, false, map);
                break;
            case 26://door RR
                simple_door(i, walls[i].nextsector, false, true, 1);
                break;
            case 27://door YR
                simple_door(i, walls[i].nextsector, false, true, 2);
                break;
            case 28://door BR
                simple_door(i, walls[i].nextsector, false, true, 3);
                break;
            case 30:
            case 96:
                floorup_switch(i, 12, true, false, true, map);
                break;
            case 31://door open stay
                simple_door(i, walls[i].nextsector, false, false, 0);
                break;
            case 32://door open RR stay
                simple_door(i, walls[i].nextsector, false, false, 1);
                break;
            case 33://door open BR stay
                simple_door(i, walls[i].nextsector, false, false, 3);
                break;
            case 34://door open YR stay
                simple_door(i, walls[i].nextsector, false, false, 2);
                break;
            case 35:
            case 79:
                light_switch(i, 35);
                break;
            case 36:
                floordw_switch(i, 3, false, false, false, map);
                break;
            case 37:
                floordw_switch(i, 0, true, false, false, map);
                break;
            case 40: //Ceiling up
                ceiling_up_switch(i);
                break;
            case 42: //door - SR
                door_switch(i, false, false, 0);
                break;
            case 43: //Ceiling - SR
                ceiling_switch(i, 0);
                break;
            case 44: //Ceiling - SR
            case 49:
            case 72:
                ceiling_switch(i, 2048);
                break;
            case 45:
            case 83:
                floordw_switch(i, 1, false, false, true, map);
                break;
            case 46:
                door_switch(i, false, false, 0);
                break;
            case 47:
                floorup_switch(i, 4, true, false, false, map);
                break;
            case 53: //moving floor
            case 87:
                moving_floor(i);
                break;
            case 55:
            case 56:
                floorup_switch(i, 6, false, false, false, map);
                break;
            case 58:
            case 92:
                floorup_switch(i, 7, false, false, false, map);
                break;
            case 59:
                floorup_switch(i, 7, true, false, false, map);
                break;
            case 60:
            case 82:
                floordw_switch(i, 0, false, false, true, map);
                break;
            case 61: //door open - wr
                door_switch(i, false, false, 0);
                break;
            case 62:
            case 88:
                floordw_switch(i, 0, false, false, true, map);
                break;
            case 63:
                door_switch(i, false, true, 0);
                break;
            case 65:
            case 94:
                floorup_switch(i, 6, false, false, true, map);
                break;
            case 66:
                floorup_switch(i, 8, true, false, true, map);
                break;
            case 67:
                floorup_switch(i, 7, true, false, true, map);
                break;
            case 68:
                floorup_switch(i, 4, true, false, true, map);
                break;
            case 69:
                floorup_switch(i, 4, false, false, true, map);
                break;
            case 70:
            case 98:
                floordw_switch(i, 3, false, true, false, map);
                break;
            case 71:
                floordw_switch(i, 3, false, true, true, map);
                break;
            case 84:
                floordw_switch(i, 0, true, false, true, map);
                break;
            case 93:
                floorup_switch(i, 7, true, false, false, map);
                break;
            case 95:
                floorup_switch(i, 4, true, false, true, map);
                break;
            case 99:
                door_switch(i, true, true, 1);
                break;
            case 100: //16px stairs WR
                stairs_wall(map, i, 16);
                break;
            case 101:
                floorup_switch(i, 5, false, false, false, map);
                break;
            case 104:
                light_switch(i, 1);
                break;

            case 105:
            case 108:
            case 111:
                door_switch(i, true, true, 0);
                break;
            case 106:
            case 109:
            case 112:
                door_switch(i, true, false, 0);
                break;
            case 107:
            case 113:
                door_switch(i, true, false, 0);
                break;
            case 110:
            case 116:
                door_switch(i, true, false, 0);
                break;
            case 114:
                door_switch(i, true, true, 0);
                break;
            case 115:
                door_switch(i, true, false, 0);
                break;

            case 117:
                simple_door(i, walls[i].nextsector, true, true, 0);
                break;
            case 118:
                simple_door(i, walls[i].nextsector, true, false, 0);
                break;
            case 119:
            case 128:
                floorup_switch(i, 4, false, false, true, map);
                break;

            case 120:
            case 123:
                floordw_switch(i, 0, false, true, true, map);
                break;
            case 121:
            case 122:
                floordw_switch(i, 0, false, true, true, map);
                break;

            case 127: //stairs switch
                stairs_switch(map, i, 16);
                break;
            case 129:
            case 132:
                floorup_switch(i, 4, false, true, true, map);
                break;
            case 130:
            case 131:
                floorup_switch(i, 4, false, true, false, map);
                break;
            case 133:
                door_switch(i, true, true, 1);
                break;
            case 134:
                door_switch(i, true, true, 3);
                break;
            case 135:
                door_switch(i, true, true, 3);
                break;
            case 136:
                door_switch(i, true, true, 2);
                break;
            case 137:
                door_switch(i, true, true, 2);
                break;
            case 139:
                light_switch(i, 0);
                break;
            case 140:
                floorup_switch(i, 9, false, false, false, map);
                break;

        }
    }

    //LIGHTS
    public void light_switch(int i, int light) {
        // Adds one insertLE sprite at the point of each sector whose hitag equals the wall's
        // lotag. light selects lotag and zvel: 0 gives (24, 8), 255 gives (0, 8), 35 gives (20,
        // 8), 1 gives (0, 7), 2 gives (0, 6) and 3 gives (0, 9). Sectors are not marked, so
        // another wall with the same tag adds another sprite.
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {

            if (tag == sectors[s].hitag) {
                Point2D c = getPoint(s);
                int x = c.x;
                int y = c.y;
                if (light == 0) {
                    sprites_list.add(insertLE(x, y, sectors[s].floorz, s, 24, tag, 8));
                }
                if (light == 255) {
                    sprites_list.add(insertLE(x, y, sectors[s].floorz, s, 0, tag, 8));
                }
                if (light == 35) {
                    sprites_list.add(insertLE(x, y, sectors[s].floorz, s, 20, tag, 8));
                }
                if (light == 1) {
                    sprites_list.add(insertLE(x, y, sectors[s].floorz, s, 0, tag, 7));
                }
                if (light == 2) {
                    sprites_list.add(insertLE(x, y, sectors[s].floorz, s, 0, tag, 6));
                }
                if (light == 3) {
                    sprites_list.add(insertLE(x, y, sectors[s].floorz, s, 0, tag, 9));
                }

            }

        }
    }

    //Stairs by sector
    public void stairs_switch(Doommap map, int wallid, int stairsize) {
        // Starts a staircase in every sector tagged like this wall; stairs skips a start sector
        // that is already isFloor.
        int tag = walls[wallid].lotag;
        for (int s = 0; s < numsectors; s++) {
            if (tag == sectors[s].hitag) {
                stairs(map, wallid, s, stairsize);
            }
        }

    }

    //Stairs by one line
    public void stairs_wall(Doommap map, int wallid, int stairsize) {
        // With no tag on the wall, the sector across it starts the staircase; a one-sided wall
        // with no tag does nothing.
        int tag = walls[wallid].lotag;
        if (tag != 0) {
            for (int s = 0; s < numsectors; s++) {
                if (tag == sectors[s].hitag) {
                    stairs(map, wallid, s, stairsize);
                }
            }
        } else {
            int s = walls[wallid].nextsector;
            if (s != -1) {
                stairs(map, wallid, s, stairsize);
            }
        }
    }

    /**
     * Builds a staircase from sector s. s gets a floor mover to oldz - (stairsize << 8); stairsize
     * 8 turns -16384 into -18432. From each stepped sector it looks through lines with flag value
     * 4 for the sector beyond with the same floor texture that is not yet a door. That sector gets
     * a mover one step higher, and the walk goes on from it. A start sector that is already
     * isFloor only hands its hitag back to the wall.
     */
    public void stairs(Doommap map, int wallid, int s, int stairsize) {
        if (s != -1 && sectors[s].isFloor == false) {
            int tag = walls[wallid].lotag; //current tag;
            int cycle = 0;
            int nextsec = s;

            int height = sectors[s].oldz - (stairsize << 8);
            Point2D c = getPoint(s);
            int x = c.x;
            int y = c.y;

            // Without resources, one mover carries the tag and zvel 3. With resources, an
            // activator, an effector and, for 16-unit steps, a speed sprite of 2048 are placed
            // instead.
            if (!dukeres) {

                spritetype sp = insertDoorMover(x, y, height, s, 31, tag, 1536);
                sp.zvel = 3;
                sprites_list.add(sp);

            } else {
                sprites_list.add(insertActivator(x, y, height, s, tag));
                sprites_list.add(insertEffector(x, y, height, s, 31, 0, 1536));
                if (stairsize == 16) {
                    sprites_list.add(insertGPSpeed(x, y, height, s, 2048));
                }

            }

            // isFloor marks the first step and later steps get isDoor, so the door helpers, which
            // check isDoor, leave all steps alone.
            sectors[s].isFloor = true;

            //make next sectors
            while (nextsec != -1) {
                boolean ok = false;
                do {
                    ok = false;

                    //Check for next sectors
                    int tsec = -1;
                    int texture = sectors[s].floorpicnum;
                    int i, line;

                    //sort walls
                    int[] arr = new int[sectors[s].lineind.size()];
                    // Lines are visited in ascending number, so the choice of the next step does
                    // not depend on list order.
                    for (int l = 0; l < sectors[s].lineind.size(); l++) {
                        arr[l] = sectors[s].lineind.get(l);
                    }
                    Arrays.sort(arr);

                    //find next sector
                    cycle++;
                    // cycle counts passes since the last step was found and is reset on each step.
                    // When a flagged line is seen while cycle is above 3, nextsec becomes -1,
                    // which ends the walk unless a later line in the same pass still finds a step.
                    for (i = 0; i < arr.length; i++) {
                        line = arr[i];
                        if ((map.linedefs[line].flags & 4) == 4) {
                            for (int sec = 0; sec < sectors.length; sec++) {
                                // The output sector is found through doomsecnum. When the line's
                                // right side is the current step, its left side gives the
                                // neighbour; lines whose right side is some other sector are not
                                // followed.
                                if (sectors[sec].doomsecnum == map.sidedefs[map.linedefs[line].right_Sidedef].sector) {
                                    tsec = sec;
                                }
                            }
                            if (cycle > 3) {
                                nextsec = -1;
                                ok = true;
                            }
                            if (s == tsec) {

                                for (int sec = 0; sec < sectors.length; sec++) {
                                    if (sectors[sec].doomsecnum == map.sidedefs[map.linedefs[line].left_Sidedef].sector) {
                                        tsec = sec;
                                    }
                                }

                                if (sectors[tsec].floorpicnum == texture) {

                                    // Each further step is another stairsize << 8 higher, counted
                                    // from the first step's target, not from the neighbour's own
                                    // floor.
                                    height = height - (stairsize << 8);
                                    if (sectors[tsec].isDoor == false) {
                                        c = getPoint(tsec);
                                        x = c.x;
                                        y = c.y;

                                        if (!dukeres) {
                                            spritetype sp = insertDoorMover(x, y, height, tsec, 31, tag, 1536);
                                            sp.zvel = 3;
                                            sprites_list.add(sp);
                                        } else {
                                            sprites_list.add(insertEffector(x, y, height, tsec, 31, 0, 1536));
                                            sprites_list.add(insertActivator(x, y, height, tsec, tag));
                                            if (stairsize == 16) {
                                                sprites_list.add(insertGPSpeed(x, y, height, tsec, 2048));
                                            }
                                        }
                                        sectors[tsec].isDoor = true;
                                        s = tsec;
                                        nextsec = s;
                                        cycle = 0;
                                        ok = true;
                                        break;
                                    }
                                }

                            }
                        }

                    }
                } while (ok == false);
            }
        } else if (s != -1 && sectors[s].isFloor == true) {
            walls[wallid].lotag = sectors[s].hitag;
        }
    }

    /**
     * Claims sectnum as a door unless it already is one. It places one mover, or an effector and
     * an activator in resource mode, at floorz - z. The sector's hitag takes the wall's lotag, so
     * later walls with the tag find it already claimed.
     */
    public void ceiling_close(int i, int sectnum, int z) {

        //Exception
        if (sectnum != -1 && sectors[sectnum].isDoor == false) {
            Point2D c = getPoint(sectnum);
            int x = c.x;
            int y = c.y;
            int tag = walls[i].lotag;
            if (!dukeres) {
                sprites_list.add(insertDoorMover(x, y, sectors[sectnum].floorz - z, sectnum, 32, tag, 1536));
            } else {
                sprites_list.add(insertEffector(x, y, sectors[sectnum].floorz - z, sectnum, 32, 0, 1536));
                sprites_list.add(insertActivator(x, y, sectors[sectnum].floorz, sectnum, tag));
                if (insertButtons) {
                    sprites_list.add(insertButton(i, tag, 0));
                }
            }

            sectors[sectnum].hitag = walls[i].lotag;
            sectors[sectnum].isDoor = true;
        }

    }

    /**
     * Returns the smallest neighbouring floor z, the highest floor since z grows downward, or
     * Integer.MAX_VALUE with no neighbours. Neighbours count by oldz unless the first loop leaves
     * special set. A neighbour already claimed by a floor helper sets special, so current floorz
     * is used for all neighbours. A neighbour whose floorz is less than spZ clears special and
     * ends that loop. Without special, neighbours at -1024 and -4096 give -4096.
     */
    public int findHEF(int sectnum) {
        int pointZ = Integer.MAX_VALUE;
        boolean special = false;
        //use current floorz of neighbours that already move
        int spZ = sectors[sectnum].oldz;
        for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
            int nextsect = walls[w].nextsector;
            if (nextsect != -1) {
                if (sectors[nextsect].isFloor || sectors[nextsect].isFloorUp) {
                    spZ = sectors[nextsect].floorz;
                    special = true;
                } else if (sectors[nextsect].floorz < spZ) {
                    special = false;
                    break;
                }
            }
        }

        for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
            int nextsect = walls[w].nextsector;
            if (nextsect != -1) {
                int z;
                z = sectors[nextsect].oldz;

                if (special) {
                    z = sectors[nextsect].floorz;
                }

                if (pointZ > z) {
                    pointZ = z;
                }
            }
        }

        return pointZ;
    }

    /**
     * Mirror of findHEF that takes the largest z, the lowest neighbouring floor, or
     * Integer.MIN_VALUE with no neighbours. Neighbours at -1024 and -4096 give -1024.
     */
    public int findLEF(int sectnum) {
        int pointZ = Integer.MIN_VALUE;
        boolean special = false;
        //use current floorz of neighbours that already move
        int spZ = sectors[sectnum].oldz;
        for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
            int nextsect = walls[w].nextsector;
            if (nextsect != -1) {
                if (sectors[nextsect].isFloor || sectors[nextsect].isFloorUp) {
                    spZ = sectors[nextsect].floorz;
                    special = true;
                } else if (sectors[nextsect].floorz < spZ) {
                    special = false;
                    break;

                }
            }
        }

        for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
            int nextsect = walls[w].nextsector;
            if (nextsect != -1) {
                int z = sectors[nextsect].oldz;

                if (special) {
                    z = sectors[nextsect].floorz;
                }

                if (pointZ < z) {
                    pointZ = z;
                }
            }
        }

        return pointZ;

    }

    /**
     * Takes the largest neighbour oldz that is still less than this sector's oldz, the nearest
     * floor above. Own -1024 with neighbours 0, -2048 and -4096 gives -2048. With none above it
     * returns Integer.MIN_VALUE, which floor_movingup then clamps to the ceiling.
     */
    public int find_nhEF(int sectnum) {
        /* for floor to next highest adjacent floor */
        int pointZ = Integer.MIN_VALUE;

        for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
            int nextsect = walls[w].nextsector;
            if (nextsect != -1) {
                int z = sectors[nextsect].oldz;
                if (sectors[sectnum].oldz > z && pointZ < z) {
                    pointZ = z;
                }
            }
        }

        return pointZ;
    }

    //Moving Floors
    public void moving_floor(int i) {
        // For each sector tagged like the wall and not yet isFloor, adds a mover toward findHEF
        // with angle 1024 and marks the sector isFloor. A sector that is already a door gets a
        // fresh tag, which is written back to the wall and becomes the sector's hitag.
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until current floor sector
            if (tag == sectors[s].hitag) {

                if (s != -1 && sectors[s].isFloor == false) {
                    Point2D c = getPoint(s);
                    int x = c.x;
                    int y = c.y;
                    if (sectors[s].isDoor == true) {
                        tag = tagcount;
                        walls[i].lotag = (short) tag;
                        tagcount++;
                    }
                    sprites_list.add(insertDoorMover(x, y, findHEF(s), s, 31, tag, 1024));
                    sectors[s].hitag = walls[i].lotag;
                    sectors[s].isFloor = true;
                } else if (s != -1 && sectors[s].isFloor == true) {
                    walls[i].lotag = sectors[s].hitag;
                }

            }

        }
    }

    //PLATFORM
    public void floor_movingdown(int i, int sectnum, int floor_type, boolean tex, boolean fast, boolean reuse, Doommap map) {
        // Claims sectnum for a floor move unless it is already isFloor. floor_type picks the
        // target: 0 and 13 use findLEF, 1 uses findHEF, 2 and 3 use those minus 2048, and any
        // other value leaves 0. Nothing happens when the target equals oldz, and a target above
        // the ceiling is clamped to ceilingz. Example: oldz -4096 with neighbour floors -1024 and
        // -8192 and type 0 gives -1024, a move down.
        if (sectnum != -1 && sectors[sectnum].isFloor == false) {

            int pointZ = 0;
            if (floor_type == 0) {
                pointZ = findLEF(sectnum);
            }
            if (floor_type == 13) {
                pointZ = findLEF(sectnum);
            }
            if (floor_type == 1) {
                pointZ = findHEF(sectnum);
            }
            if (floor_type == 2) {
                pointZ = findLEF(sectnum) - 2048;
            }
            if (floor_type == 3) {
                pointZ = findHEF(sectnum) - 2048;
            }

            // up means the target is higher than the start (a smaller z). For a move down, the
            // mover sits at the current floor with angle 512 and floorz becomes the target, so the
            // saved map holds the lowered floor. For a move up, the mover sits at the target with
            // angle 1536 and floorz stays.
            boolean up = false;
            if (pointZ < sectors[sectnum].oldz) {
                up = true;
            }
            if (sectors[sectnum].oldz == pointZ) {
                return;     /*Do not move sector*/
            }

            //correct z
            if (pointZ < sectors[sectnum].ceilingz) {
                pointZ = sectors[sectnum].ceilingz;
            }

            Point2D c = getPoint(sectnum);
            int x = c.x;
            int y = c.y;
            int tag = walls[i].lotag; //current tag;

            // A sector already used by a door or a rising floor gets a fresh tag, written back to
            // the wall, so the two movers are triggered separately.
            if (sectors[sectnum].isDoor == true || sectors[sectnum].isFloorUp == true) {
                tag = tagcount;
                walls[i].lotag = (short) tag;
                tagcount++;
            }

            if (!dukeres) {
                if (!up) {
                    spritetype s = insertDoorMover(x, y, sectors[sectnum].floorz, sectnum, 31, tag, 512);
                    if (tex) {
                        s.pal = 30;
                    }
                    sprites_list.add(s);
                } else {
                    spritetype s = insertDoorMover(x, y, pointZ, sectnum, 31, tag, 1536);
                    if (tex) {
                        s.pal = 30;
                    }
                    sprites_list.add(s);
                }

            } else {
                //make next effectors
                if (!up) {
                    sprites_list.add(insertEffector(x, y, sectors[sectnum].floorz, sectnum, 31, 0, 512));
                } else {
                    sprites_list.add(insertEffector(x, y, pointZ, sectnum, 31, 0, 1536));
                }
                sprites_list.add(insertActivator(x, y, sectors[sectnum].floorz, sectnum, tag));
                if (reuse) {
                    sprites_list.add(insertAutoclose(x, y, sectors[sectnum].floorz, sectnum, 120));
                }
                if (insertButtons) {
                    sprites_list.add(insertButton(i, tag, 0));
                }

                //add sound
                int lotag = 170;
                int hitag = 0;
                if (fast) {
                    lotag = 171;
                }
                sprites_list.add(insertSFX(x, y, sectors[sectnum].floorz, sectnum, lotag, hitag, dukeres));
            }

            // The sector takes the wall's lotag, fresh or not, as its hitag. isFloor turns later
            // floor helpers for this sector into the else branch, which copies that hitag to their
            // walls.
            sectors[sectnum].hitag = walls[i].lotag;
            sectors[sectnum].isFloor = true;
            if (!up) {
                sectors[sectnum].floorz = pointZ;
            }
        } else if (sectnum != -1 && sectors[sectnum].isFloor == true) {
            walls[i].lotag = sectors[sectnum].hitag;
            if (insertButtons) {
                sprites_list.add(insertButton(i, walls[i].lotag, 0));
            }

        }

    }

    /**
     * Same steps as floor_movingdown with upward targets. 13 uses findLEF, 4 uses find_nhEF, 5 the
     * ceiling and 6 the ceiling plus 2048. 7, 8, 12 and 9 raise oldz by 6144, 8192, 16384 and
     * 131072, that is 24, 32, 64 and 512 source units under the << 8 scaling. It marks isFloorUp
     * instead of isFloor and takes a fresh tag only for doors. Its else branch tests isFloor.
     */
    public void floor_movingup(int i, int sectnum, int floor_type, boolean tex, boolean fast, boolean reuse, Doommap map) {

        if (sectnum != -1 && sectors[sectnum].isFloor == false) {

            int pointZ = 0;
            if (floor_type == 13) {
                pointZ = findLEF(sectnum);
            }
            if (floor_type == 4) {
                pointZ = find_nhEF(sectnum);
            }
            if (floor_type == 7) {
                pointZ = sectors[sectnum].oldz - 6144;
            }
            if (floor_type == 8) {
                pointZ = sectors[sectnum].oldz - 8192;
            }
            if (floor_type == 9) {
                pointZ = sectors[sectnum].oldz - 131072;

            }
            if (floor_type == 6) {
                pointZ = sectors[sectnum].ceilingz + 2048;
            }
            if (floor_type == 5) {
                pointZ = sectors[sectnum].ceilingz;
            }

            if (floor_type == 12) {
                pointZ = sectors[sectnum].oldz - 16384;
            }

            boolean up = false;
            if (pointZ < sectors[sectnum].oldz) {
                up = true;
            }
            if (sectors[sectnum].oldz == pointZ) {
                return;     /*Do not move sector*/
            }

            //correct z
            if (pointZ < sectors[sectnum].ceilingz) {
                pointZ = sectors[sectnum].ceilingz;
            }

            Point2D c = getPoint(sectnum);
            int x = c.x;
            int y = c.y;
            int tag = walls[i].lotag; //current tag;

            if (sectors[sectnum].isDoor == true) {
                tag = tagcount;
                walls[i].lotag = (short) tag;
                tagcount++;
            }

            if (!dukeres) {
                if (!up) {
                    spritetype s = insertDoorMover(x, y, sectors[sectnum].floorz, sectnum, 31, tag, 512);
                    if (tex) {
                        s.pal = 30;
                    }
                    sprites_list.add(s);
                } else {
                    spritetype s = insertDoorMover(x, y, pointZ, sectnum, 31, tag, 1536);
                    if (tex) {
                        s.pal = 30;
                    }
                    sprites_list.add(s);
                }

            } else {
                //make next effectors
                if (!up) {
                    sprites_list.add(insertEffector(x, y, sectors[sectnum].floorz, sectnum, 31, 0, 512));
                } else {
                    sprites_list.add(insertEffector(x, y, pointZ, sectnum, 31, 0, 1536));
                }
                sprites_list.add(insertActivator(x, y, sectors[sectnum].floorz, sectnum, tag));
                if (reuse) {
                    sprites_list.add(insertAutoclose(x, y, sectors[sectnum].floorz, sectnum, 120));
                }
                if (insertButtons) {
                    sprites_list.add(insertButton(i, tag, 0));
                }

                //add sound
                int lotag = 170;
                int hitag = 0;
                if (fast) {
                    lotag = 171;
                }
                sprites_list.add(insertSFX(x, y, sectors[sectnum].floorz, sectnum, lotag, hitag, dukeres));
            }

            sectors[sectnum].hitag = walls[i].lotag;
            sectors[sectnum].isFloorUp = true;
            if (!up) {
                sectors[sectnum].floorz = pointZ;
            }
        } else if (sectnum != -1 && sectors[sectnum].isFloor == true) {
            walls[i].lotag = sectors[sectnum].hitag;
            if (insertButtons) {
                sprites_list.add(insertButton(i, walls[i].lotag, 0));
            }

        }

    }

    /**
     * Runs floor_movingdown for every sector whose hitag equals the wall's lotag as read before
     * the loop, so a fresh tag allocated for one sector does not stop later matches.
     */
    public void floordw_switch(int i, int type, boolean tex, boolean fast, boolean reuse, Doommap map) {
        int tag = walls[i].lotag;

        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until current floor sector
            if (tag == sectors[s].hitag) {
                floor_movingdown(i, s, type, tex, fast, reuse, map);
            }

        }
    }

    /**
     * Runs floor_movingup for every sector whose hitag equals the tag read before the loop.
     */
    public void floorup_switch(int i, int type, boolean tex, boolean fast, boolean reuse, Doommap map) {
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until current floor sector
            if (tag == sectors[s].hitag) {
                floor_movingup(i, s, type, tex, fast, reuse, map);
            }

        }
    }

    //Door & Stop Ceiling
    public void ceiling_switch(int i, int z) {
        // Runs ceiling_close for every sector whose hitag equals the wall's lotag.
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until ceiling sector
            if (tag == sectors[s].hitag) {
                ceiling_close(i, s, z);
            }

        }
    }

    public void ceiling_up_switch(int i) {
        // Runs ceiling_up for every sector whose hitag equals the wall's lotag.
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until ceiling sector
            if (tag == sectors[s].hitag) {
                ceiling_up(i, s);
            }

        }
    }

    /**
     * Raises the ceiling to the nearest higher neighbouring ceiling, the largest neighbour
     * ceilingz below its own, and puts a mover with angle 512 at the old ceiling height. Ceiling
     * -8192 with neighbours -4096, -12288 and -16384 gives -12288. With no higher neighbour,
     * ceilingz becomes Integer.MIN_VALUE.
     */
    public void ceiling_up(int i, int sectnum) {
        //Exception
        if (sectnum != -1 && sectors[sectnum].isDoor == false) {
            Point2D c = getPoint(sectnum);
            int x = c.x;
            int y = c.y;
            int tag = walls[i].lotag;

            int pointZ1 = Integer.MIN_VALUE;
            for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
                int nextsect = walls[w].nextsector;
                if (nextsect != -1) {
                    int z;
                    z = sectors[nextsect].ceilingz;
                    if (sectors[sectnum].ceilingz > z && pointZ1 < z) {
                        pointZ1 = z;
                    }

                }
            }
            int pointZ2 = sectors[sectnum].ceilingz;
            sectors[sectnum].ceilingz = pointZ1;
            sprites_list.add(insertDoorMover(x, y, pointZ2, sectnum, 32, tag, 512));

            sectors[sectnum].hitag = walls[i].lotag;
            sectors[sectnum].isDoor = true;
        }

    }

    //Simple door
    public void door_switch(int i, boolean fast, boolean autoclose, int key) {
        // Applies simple_door to every sector tagged like the wall; key is passed through for the
        // button sprite.
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until ceiling sector
            if (tag == sectors[s].hitag) {
                simple_door(i, s, fast, autoclose, key);
            }

        }
    }

    //donut door
    public void switch_donut(int i) {
        // Applies donut to every sector tagged like the wall.
        int tag = walls[i].lotag;
        for (int s = 0; s < numsectors; s++) {
            //Move sectnum until floor sector
            if (tag == sectors[s].hitag) {
                donut(i, s);
            }

        }
    }

    /**
     * The outer sector is the nextsector of the last wall of s that has one. It is raised with
     * floor_movingup type 4, and map is passed as null, which floor_movingup does not read.
     */
    public void donut(int i, int s) {
        int outerS = -1;
        for (int w = sectors[s].wallptr; w < sectors[s].wallptr + sectors[s].wallnum; w++) {
            int nextsect = walls[w].nextsector;
            if (nextsect != -1) {
                outerS = nextsect;
            }
        }

        floor_movingup(i, outerS, 4, false, false, false, null);
        // The outer sector's floor mover: the one just added, or the one it already had. In
        // resource mode it is the effector, not the activator and sound added after it. Without
        // one there is no height to move to.
        spritetype spr = null;
        for (spritetype m : sprites_list) {
            if (outerS != -1 && m.sectnum == outerS && m.lotag == 31 && (m.picnum == 20 || m.picnum == 1)) {
                spr = m;
            }
        }
        if (spr == null) {
            return;
        }
        spr.pal = 30; // change mover floor to donut hole

        int z = spr.z;

        Point2D c = getPoint(s);
        int x = c.x;
        int y = c.y;
        int tag = walls[i].lotag;

        // The inner sector takes the outer mover's z. If it is already a door or a rising floor,
        // it gets a fresh tag, which is written back to the wall.
        if (sectors[s].isDoor == true || sectors[s].isFloorUp == true) {
            tag = tagcount;
            walls[i].lotag = (short) tag;
            tagcount++;
        }
        sprites_list.add(insertDoorMover(x, y, z, s, 31, tag, 1536));

    }

    /**
     * Handles sector type codes 10 and 14 from prepare. If the sector is not yet a door, its
     * ceiling is set to the largest neighbour ceilingz plus 8 << 8, and a mover with hitag 0 is
     * placed at oldz. The mover's angle is 1536 when the ceiling was away from the floor and 512
     * when it sat on it. With no neighbours the new ceiling is Integer.MIN_VALUE + 2048. For a
     * sector that is already a door, each mover in it (picnum 20) gets zvel i.
     */
    public void sector_door(int sectnum, int i) {

        //Exception
        if (sectnum != -1 && sectors[sectnum].isDoor == false) {

            int min = Integer.MIN_VALUE;
            for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
                int nextsect = walls[w].nextsector;
                if (nextsect != -1) {
                    int z;
                    z = sectors[nextsect].ceilingz;
                    if (min < z) {
                        min = z;
                    }

                }
            }
            int ceilZ = min + (8 << 8);

            Point2D c = getPoint(sectnum);

            int x = c.x;
            int y = c.y;

            //close check
            int ang = 512;
            if (sectors[sectnum].ceilingz != sectors[sectnum].oldz) {
                ang = 1536;
            }
            spritetype s = insertDoorMover(x, y, sectors[sectnum].oldz, sectnum, 32, 0, ang);
            sprites_list.add(s);

            sectors[sectnum].ceilingz = ceilZ;
        } else if (sectnum != -1 && sectors[sectnum].isDoor == true) {
            for (spritetype s : sprites_list) {
                if (s.picnum == 20 && s.sectnum == sectnum) {
                    s.zvel = (short) i;
                }
            }

        }

    }

    /**
     * Claims sectnum as a door. Its ceiling goes to the largest neighbour ceilingz plus 2048, and
     * the mover or effector sits at oldz. Neighbour ceilings -16384 and -12288 give -10240. A
     * sector already lowered or raised (isFloor) gets a fresh tag. In resource mode, the effector
     * is joined by an activator with autoclose or a master without it. Then come a speed sprite
     * (2048 fast, 860 otherwise), an autoclose sprite of 120 when autoclose is set, a sound (166,
     * or 167 when fast) and an optional button. A sector that is already a door only hands its
     * hitag back to the wall.
     */
    public void simple_door(int i, int sectnum, boolean fast, boolean autoclose, int key) {

        //Exception
        if (sectnum != -1 && sectors[sectnum].isDoor == false) {

            int min = Integer.MIN_VALUE;
            for (int w = sectors[sectnum].wallptr; w < sectors[sectnum].wallptr + sectors[sectnum].wallnum; w++) {
                int nextsect = walls[w].nextsector;
                if (nextsect != -1) {
                    int z;
                    z = sectors[nextsect].ceilingz;
                    if (min < z) {
                        min = z;
                    }

                }
            }
            int ceilZ = min + (8 << 8);

            Point2D c = getPoint(sectnum);

            int x = c.x;
            int y = c.y;
            int tag = walls[i].lotag;

            //close check
            int ang = 512;
            if (sectors[sectnum].ceilingz != sectors[sectnum].oldz) {
                ang = 1536;
            }
            if (sectors[sectnum].isFloor == true) {
                tag = tagcount;
                walls[i].lotag = (short) tag;
                tagcount++;
            }

            if (!dukeres) {
                spritetype s = insertDoorMover(x, y, sectors[sectnum].oldz, sectnum, 32, tag, ang);
                sprites_list.add(s);
            } else {
                sprites_list.add(insertEffector(x, y, sectors[sectnum].oldz, sectnum, 32, 0, 512));//ceiling
                if (autoclose) {
                    sprites_list.add(insertActivator(x, y, sectors[sectnum].oldz, sectnum, tag));
                } else {
                    sprites_list.add(insertMaster(x, y, sectors[sectnum].oldz, sectnum, tag));
                }

                if (fast) {
                    sprites_list.add(insertGPSpeed(x, y, sectors[sectnum].oldz, sectnum, 2048));
                } else {
                    sprites_list.add(insertGPSpeed(x, y, sectors[sectnum].oldz, sectnum, 860));
                }
                if (autoclose) {
                    sprites_list.add(insertAutoclose(x, y, sectors[sectnum].oldz, sectnum, 120));
                }
                int lotag = 166;
                int hitag = 0;
                if (fast) {
                    lotag = 167;
                }
                sprites_list.add(insertSFX(x, y, sectors[sectnum].oldz, sectnum, lotag, hitag, dukeres));

                if (insertButtons) {
                    sprites_list.add(insertButton(i, tag, key));
                }

            }

            sectors[sectnum].ceilingz = ceilZ;
            sectors[sectnum].hitag = walls[i].lotag;
            sectors[sectnum].isDoor = true;
        } else if (sectnum != -1 && sectors[sectnum].isDoor == true) {
            walls[i].lotag = sectors[sectnum].hitag;
            if (insertButtons) {
                sprites_list.add(insertButton(i, walls[i].lotag, key));
            }

        }

    }

    /**
     * Direction of the wall vector in degrees, moved into 0 to 360, plus 90, in 2048 steps per
     * turn. A wall pointing along +x gives 90 degrees, that is 512. One pointing along -y gives
     * 270 + 90 = 360, that is 2048. The sum is not wrapped, so results run from 512 to just below
     * 2560.
     */
    public short get_wallAngle(int wallid) {
        int x1 = walls[wallid].x;
        int y1 = walls[wallid].y;
        int x2 = walls[walls[wallid].point2].x;
        int y2 = walls[walls[wallid].point2].y;
        int vecx = x2 - x1;
        int vecy = y2 - y1;
        double ang = Math.toDegrees(Math.atan2(vecy, vecx));
        if (ang < 0) {
            ang *= -1;
            ang = 360 - ang;
        }
        ang = ang + 90;
        return (short) (ang * 2048.00f / 360f);
    }

    /**
     * Builds but does not add a sprite with picnum 32 and the given tags and zvel; callers append
     * it to sprites_list.
     */
    public spritetype insertLE(int x, int y, int z, int sectnum, int lotag, int hitag, int zvel) {
        //Insert Light Effect
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.lotag = (short) lotag;
        newsprite.hitag = (short) hitag;
        newsprite.picnum = 32;
        newsprite.zvel = (short) zvel;

        return newsprite;
    }

    /**
     * Builds a picnum 1 sprite with lotag 10 and the given time in hitag; callers pass 120.
     */
    public spritetype insertAutoclose(int x, int y, int z, int sectnum, int time) {
        //Insert Reuse Activator
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 1;
        newsprite.lotag = 10;
        newsprite.hitag = (short) time;

        return newsprite;
    }

    /**
     * Builds a picnum 3 sprite with the tag in lotag, and hitag 1 when single is set.
     */
    public spritetype insertTouch(int x, int y, int z, int sectnum, int tag, boolean single) {
        //Insert Touch SE
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 3;
        newsprite.lotag = (short) tag;
        if (single) {
            newsprite.hitag = 1;
        }

        return newsprite;
    }

    /**
     * Builds a picnum 2 sprite carrying the trigger tag in lotag.
     */
    public spritetype insertActivator(int x, int y, int z, int sectnum, int tag) {
        //Insert Activator (no reuse)
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 2;
        newsprite.lotag = (short) tag;

        return newsprite;
    }

    /**
     * Builds a picnum 8 sprite carrying the trigger tag in lotag; simple_door uses it instead of
     * an activator when autoclose is off.
     */
    public spritetype insertMaster(int x, int y, int z, int sectnum, int tag) {
        //Insert Master
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 8;
        newsprite.lotag = (short) tag;

        return newsprite;
    }

    /**
     * Builds a picnum 10 sprite with the speed in lotag; the callers pass 2048 or 860.
     */
    public spritetype insertGPSpeed(int x, int y, int z, int sectnum, int speed) {
        //Insert GPSpeed
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 10;
        newsprite.lotag = (short) speed;

        return newsprite;
    }

    /**
     * Builds a picnum 5 sprite with the sound number in lotag and tag2 in hitag.
     */
    public spritetype insertSFX(int x, int y, int z, int sectnum, int tag, int tag2, boolean dukeres) {
        //Insert sound
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 5;
        newsprite.lotag = (short) tag;
        newsprite.hitag = (short) tag2;

        return newsprite;
    }

    //make Doors
    public spritetype insertDoorMover(int x, int y, int z, int sectnum, int tag, int tag2, int ang) {
        //Insert Door Mover SE
        spritetype newsprite = new spritetype();
        // Mover sprite, picnum 20. The callers pass 31 for floors and 32 for ceilings as lotag and
        // the trigger tag as hitag, with ang 512, 1024 or 1536 chosen by the caller.
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 20;
        newsprite.lotag = (short) tag;
        newsprite.hitag = (short) tag2;
        newsprite.ang = (short) ang; //angle for doors 

        return newsprite;
    }

    /**
     * Same fields as insertDoorMover with picnum 1; in resource mode the trigger tag sits on a
     * separate activator or master, so callers pass hitag 0.
     */
    public spritetype insertEffector(int x, int y, int z, int sectnum, int tag, int tag2, int ang) {
        //Insert an Effector SE
        spritetype newsprite = new spritetype();
        newsprite.sectnum = (short) sectnum;
        newsprite.x = x;
        newsprite.y = y;
        newsprite.z = z;
        newsprite.picnum = 1;
        newsprite.lotag = (short) tag;
        newsprite.hitag = (short) tag2;
        newsprite.ang = (short) ang; //angle for doors 

        return newsprite;
    }

    /**
     * Button sprite at the midpoint of wall i, in the sector stored in the wall's sectorid, 6144
     * (24 << 8) above that sector's starting floor. It faces get_wallAngle of the wall. key 0
     * keeps picnum 132, and 1, 2 and 3 use 130. Key 1 leaves pal as created, key 2 uses pal 23 and
     * key 3 uses pal 21.
     */
    public spritetype insertButton(int i, int tag, int key) {
        //Insert a button for door
        //One button on line for simple doors
        int x1 = walls[i].x;
        int y1 = walls[i].y;
        int x2 = walls[walls[i].point2].x;
        int y2 = walls[walls[i].point2].y;
        int spr_x = (x1 + x2) / 2;
        int spr_y = (y1 + y2) / 2;

        spritetype button = new spritetype();
        int sect = walls[i].sectorid;
        button.sectnum = (short) sect;
        button.x = spr_x;
        button.y = spr_y;
        button.z = sectors[sect].oldz - (24 << 8);
        button.picnum = 132; //button
        button.lotag = (short) tag;
        button.cstat = 337;
        button.ang = get_wallAngle(i);

        if (key == 1) {
            button.picnum = 130; //key switch
        }
        if (key == 2) {
            button.picnum = 130; //key switch
            button.pal = 23;
        }
        if (key == 3) {
            button.picnum = 130; //key switch
            button.pal = 21;
        }

        return button;
    }

    //Other Functions
    public Point2D getPoint(int sectnum) {

        // Takes the average of the sector's wall points; the square (0,0), (1024,0), (1024,1024),
        // (0,1024) gives (512, 512). If that point is not inside, it tries midpoints between the
        // first wall point and each later one and returns the first that is inside. It returns
        // null when none is. wallnum must be above 0 for the division.
        int x1 = walls[sectors[sectnum].wallptr].x;
        int y1 = walls[sectors[sectnum].wallptr].y;

        int sumX = x1;
        int sumY = y1;

        int cx = 0;
        int cy = 0;

        for (int i = sectors[sectnum].wallptr + 1; i < sectors[sectnum].wallptr + sectors[sectnum].wallnum; i++) {
            sumX += walls[i].x;
            sumY += walls[i].y;
        }

        cx = sumX / sectors[sectnum].wallnum;
        cy = sumY / sectors[sectnum].wallnum;

        int ins = inside(cx, cy, (short) sectnum);
        if (ins == 1) {
            return new Point2D(cx, cy);
        } else {
            for (int i = sectors[sectnum].wallptr + 1; i < sectors[sectnum].wallptr + sectors[sectnum].wallnum; i++) {

                int x2 = walls[i].x;
                int y2 = walls[i].y;
                cx = (x1 + x2) / 2;
                cy = (y1 + y2) / 2;
                ins = inside(cx, cy, (short) sectnum);
                if (ins == 1) {
                    return new Point2D(cx, cy);
                }
            }
        }

        return null;
    }
    
}
