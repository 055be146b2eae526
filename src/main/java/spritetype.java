/**
 * Sprite record: sizeof 44 is 3 ints, 12 shorts and 8 bytes (12+24+8). Defaults include clipdist
 * 32, repeats 64, and owner and extra -1.
 */
class spritetype
{
    public static int sizeof = 44;
    public int spriteid = -1;
    int x=0;
    int y=0;
    int z=0;
    short cstat=0;
    short picnum=0;
    byte shade=0;
    byte pal=0;
    byte clipdist= 32;
    byte filler =0;
    byte xrepeat=64;
    byte yrepeat=64;
    byte xoffset=0;
    byte yoffset=0;
    short sectnum=0;
    short statnum=0;
    short ang=0;
    short owner=-1;
    short xvel=0;
    short yvel=0;
    short zvel=0;
    short lotag=0;
    short hitag=0;
    short extra=-1;
}
