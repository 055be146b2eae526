/*
 * Holds one sector of the converted map. The fields from wallptr to extra form the fixed record
 * measured by sizeof, and the later fields carry conversion state such as line indices, walls and
 * door or floor flags.
 */
import java.util.ArrayList;
import java.util.List;

class sectortype
{
    /**
     * The record fields add up to 40 bytes: 4 (two shorts) + 8 (two ints) + 8 (four shorts) + 4
     * (bytes) + 4 (two shorts) + 6 (bytes) + 6 (three shorts).
     */
    public static int sizeof = 40;
    public int sectorid = -1;
    short wallptr;
    short wallnum;
    int ceilingz = 0;
    int floorz = 0;
    short ceilingstat = 0;
    short floorstat = 0;
    short ceilingpicnum = 0;
    short ceilingheinum = 0;
    byte ceilingshade = 0;
    byte ceilingpal = 0;
    byte ceilingxpanning = 0;
    byte ceilingypanning = 0;
    short floorpicnum = 0;
    short floorheinum = 0;
    byte floorshade = 0;
    byte floorpal = 0;
    byte floorxpanning = 0;
    byte floorypanning = 0;
    byte visibility = 0;
    byte filler = 0;
    short lotag = 0;
    short hitag = 0;
    short extra = -1;



    boolean unclosed = false;
    List<Integer> lineind = new ArrayList<Integer>();
    List<Integer> inner_lines = new ArrayList<Integer>();
    /**
     * Sized to Dukemap.MAXWALLS, so any wall index below that can be flagged.
     */
    boolean[] broken = new boolean[Dukemap.MAXWALLS];
    List<walltype> walls = new ArrayList<walltype>();
    int[] sortWall;
    boolean isDoor = false;
    boolean isFloor = false;
    boolean isFloorUp = false;
    int oldz = 0;

    int doomsecnum = -1;

    public sectortype(){
        wallptr = -1;
        wallnum = -1;
    }

    /**
     * Copies the record fields by value, but lineind is the same list object in both sectors.
     * walls, inner_lines, broken, the flags, sortWall, oldz and sectorid keep their constructor
     * defaults.
     */
    public sectortype copy(){
        sectortype out = new sectortype();
        out.wallptr = wallptr;
        out.wallnum = wallnum;
        out.ceilingz = ceilingz;
        out.floorz = floorz;
        out.ceilingstat = ceilingstat;
        out.floorstat = floorstat;
        out.ceilingpicnum = ceilingpicnum;
        out.ceilingheinum = ceilingheinum;
        out.ceilingshade =ceilingshade;
        out.ceilingpal = ceilingpal;
        out.ceilingxpanning =ceilingxpanning;
        out.ceilingypanning =ceilingypanning;
        out.floorpicnum= floorpicnum;
        out.floorheinum = floorheinum;
        out.floorshade = floorshade;
        out.floorpal =floorpal;
        out.floorxpanning = floorxpanning;
        out.floorypanning = floorypanning;
        out.visibility = visibility;
        out.filler = filler;
        out.lotag = lotag;
        out.hitag = hitag;
        out.extra = extra;

        out.lineind = lineind;
        out.doomsecnum = doomsecnum;
        return out;
    }
}
