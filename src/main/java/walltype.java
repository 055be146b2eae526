/**
 * Turns one linedef and its sidedefs from a Doommap into one wall record of a Dukemap. The record
 * holds position, links to its second point, the wall on the other side and that wall's sector,
 * picture and tiling fields, and six texture slots. prepareTextures fills the slots from the
 * linedef's right (front) and left (back) sidedefs and copies the linedef flags. addTextures must
 * run after that, once map.walls and map.sectors are filled in. It clears slots that floor and
 * ceiling heights hide, sets xrepeat from the wall length, and chooses picnum, overpicnum and
 * cstat bits, writing some of them into the paired wall at nextwall as well.
 */
class walltype {
    public static int sizeof = 32;
    public int wallid = -1;
    /**
     * Starts at -1 and is only set by addTextures when nextsector is not -1; it then names the
     * sector on this wall's own side.
     */
    public int sectorid = -1;
    int x = 0;
    int y = 0;
    /**
     * Index into map.walls of the wall's second endpoint; addTextures reads its x and y to get the
     * wall length.
     */
    short point2 = -1;
    /**
     * A value of -1 means no wall on the other side. addTextures then skips the height checks and
     * every write to a paired wall.
     */
    short nextwall = -1;
    short nextsector = -1;
    short cstat = 0;
    short picnum = 0;
    short overpicnum = 0;
    byte shade = 0;
    byte pal = 0;
    byte xrepeat = 8;
    byte yrepeat = 8;
    byte xpanning = 0;
    byte ypanning = 0;
    short lotag = 0;
    short hitag = 0;
    short extra = -1;
    int line = -1;
    /**
     * Texture slots: -1 means never set, 0 means cleared by addTextures, and any value above 0 is
     * a texture that gets placed.
     */
    int upper_tex = -1;
    int lower_tex = -1;
    int middle_tex = -1;
    int b_upper_tex = -1;
    int b_lower_tex = -1;
    int b_middle_tex = -1;
    /**
     * Linedef flags copied in prepareTextures; addTextures tests bits 2, 3 and 4.
     */
    int flags = 0;
    int loopnum = -1;

    /**
     * Copies field by field into a fresh instance; sectorid, flags and loopnum are not assigned,
     * so the copy keeps their defaults of -1, 0 and -1.
     */
    public walltype copy() {
        walltype out = new walltype();
        out.wallid = this.wallid;
        out.x = this.x;
        out.y = this.y;
        out.point2 = this.point2;
        out.nextwall = this.nextwall;
        out.nextsector = this.nextsector;
        out.cstat = this.cstat;
        out.picnum = this.picnum;
        out.overpicnum = this.overpicnum;
        out.shade = this.shade;
        out.pal = this.pal;
        out.xrepeat = this.xrepeat;
        out.yrepeat = this.yrepeat;
        out.xpanning = this.xpanning;
        out.ypanning = this.ypanning;
        out.lotag = this.lotag;
        out.hitag = this.hitag;
        out.extra = this.extra;
        out.upper_tex = this.upper_tex;
        out.lower_tex = this.lower_tex;
        out.middle_tex = this.middle_tex;
        out.b_upper_tex = this.b_upper_tex;
        out.b_lower_tex = this.b_lower_tex;
        out.b_middle_tex = this.b_middle_tex;
        out.line = this.line;
        return out;
    }

    /**
     * Needs right_Sidedef of the linedef to be a valid index; when left_Sidedef is -1 the b_ slots
     * keep their current values (-1 on a new record).
     */
    public void prepareTextures(Doommap map, int line, boolean dukeres) {
        upper_tex = Textures.getWalls_tex(map.sidedefs[map.linedefs[line].right_Sidedef].upper_tex, map.format, dukeres);
        middle_tex = Textures.getWalls_tex(map.sidedefs[map.linedefs[line].right_Sidedef].middle_tex, map.format,dukeres);
        lower_tex = Textures.getWalls_tex(map.sidedefs[map.linedefs[line].right_Sidedef].lower_tex, map.format,dukeres);

        if (map.linedefs[line].left_Sidedef != -1) {
            b_upper_tex = Textures.getWalls_tex(map.sidedefs[map.linedefs[line].left_Sidedef].upper_tex, map.format, dukeres);
            b_middle_tex = Textures.getWalls_tex(map.sidedefs[map.linedefs[line].left_Sidedef].middle_tex, map.format, dukeres);
            b_lower_tex =  Textures.getWalls_tex(map.sidedefs[map.linedefs[line].left_Sidedef].lower_tex, map.format, dukeres);
        }
        flags = map.linedefs[line].flags;
    }

    /**
     * Maps each of twenty fixed ids to an alternative id, for example 7357 to 7646; any other id
     * gives 0.
     */
    public short changeTexture(int tex) {
        int out = 0;
        if (tex == 7357) out = 7646;
        if (tex == 7358) out = 7647;
        if (tex == 7638) out = 7657;
        if (tex == 7637) out = 7656;
        if (tex == 7359) out = 7648;
        if (tex == 7360) out = 7649;
        if (tex == 7361) out = 7650;
        if (tex == 7362) out = 7651;
        if (tex == 7363) out = 7652;
        if (tex == 7364) out = 7653;
        if (tex == 7365) out = 7654;
        if (tex == 7366) out = 7655;
        if (tex == 7640) out = 7659;
        if (tex == 7632) out = 7660;
        if (tex == 7633) out = 7661;
        if (tex == 6990) out = 7662;
        if (tex == 7643) out = 7664;
        if (tex == 7642) out = 7665;
        if (tex == 7163) out = 7666;
        if (tex == 7644) out = 7667;
        return (short) out;
    }
    public void addTextures(Dukemap map, Doommap m) {
        int sectnum2 = nextsector;
        if (sectnum2 != -1) {
            int w = nextwall;
            // The paired wall's nextsector points back across the line, so sectorid becomes this
            // side's sector and sectnum2 the other side's.
            sectorid = map.walls[w].nextsector;
            int z1 = map.sectors[sectorid].floorz;
            int z2 = map.sectors[sectnum2].floorz;
            // For example, with floorz 0 here and 1024 there, different ceilings and b_lower_tex
            // 5, this wall's lower_tex and the paired wall's b_lower_tex both become 0.
            if (z1 < z2) {
                if (b_lower_tex > 0 && map.sectors[sectorid].ceilingz != map.sectors[sectnum2].ceilingz) {
                    lower_tex = 0;
                    map.walls[w].b_lower_tex = 0;
                }
            } else {
                if (lower_tex > 0 && map.sectors[sectorid].ceilingz != map.sectors[sectnum2].ceilingz) {
                    map.walls[w].lower_tex = 0;
                    b_lower_tex = 0;
                }
            }

            z1 = map.sectors[sectorid].ceilingz;
            z2 = map.sectors[sectnum2].ceilingz;

            // The else branch clears upper slots without comparing floors, unlike the other three
            // cases.
            if (z1 > z2) {
                if (b_upper_tex > 0 && map.sectors[sectorid].floorz != map.sectors[sectnum2].floorz) {
                    upper_tex = 0;
                    map.walls[w].b_upper_tex = 0;
                }
            } else {
                if (upper_tex > 0) {
                    map.walls[w].upper_tex = 0;
                    b_upper_tex = 0;
                }
            }
        }

        double x1 = x;
        double y1 = y;
        double x2 = map.walls[point2].x;
        double y2 = map.walls[point2].y;
        // For example, a wall from (0,0) to (1000,0) has len 1000, and the integer division gives
        // xsize 7.
        double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        int xsize = (int)(len / 128);
        if (xsize > 255) xsize = 255;
        this.xrepeat = (byte)xsize;

        if (middle_tex > 0) {
            if (b_middle_tex > 0) {
                overpicnum = (short)middle_tex;
                cstat |= 0x10;
                int wallid = nextwall;
                if (wallid != -1) {
                    map.walls[wallid].cstat |=  16;
                    map.walls[wallid].overpicnum = (short)b_middle_tex;
                }
            }
            // Slots cleared to 0 don't count as -1 here, so a wall with any cleared slot puts its
            // middle texture on overpicnum instead of picnum.
            if (lower_tex == -1 && upper_tex == -1 && b_upper_tex == -1 && b_lower_tex == -1)
                picnum = (short) middle_tex;
            else {
                overpicnum = (short)middle_tex;
                cstat |= 0x10;
            }

             // Flag bit 2 always moves the middle texture to the masked overpicnum, even when
             // picnum was just given it.
             if ((flags & (1 << 2)) == (1<< 2)) {
                overpicnum = (short)middle_tex;
                cstat |= 0x10;
            }

            //middle unpegged
            if ((flags & (1 << 4)) == (1<< 4)) {
                cstat |= (1 << 2);
            }
        }
        // Runs after the middle block, so an upper texture replaces any picnum set there.
        if (upper_tex > 0) {
            //upper unpegged
            if ((flags & (1 << 3)) == (1 << 3)) {
                cstat |= (1 << 2);
            }
            cstat |= (1 << 1);
            picnum = (short)upper_tex;
        }
        if (lower_tex > 0) {
            //lower unpegged
             if ((flags & (1 << 4)) == (1<< 4)) {
                cstat |= (1 << 2);
            }
            // With both upper and lower present, the lower goes on the paired wall, which is
            // shaded with this side's floorshade; sectorid is current only if nextsector was not
            // -1.
            if (upper_tex > 0) {
                int wallid = nextwall;
                if (wallid != -1) {
                    map.walls[wallid].picnum = (short)lower_tex;
                    map.walls[wallid].shade = map.sectors[sectorid].floorshade;

                    if ((flags & (1 << 4)) == (1<< 4)) {
                        map.walls[wallid].cstat |= (1 << 2);
                    }
                }
            } else picnum = (short)lower_tex;
        }
        if (b_upper_tex > 0) {
            int wallid = nextwall;
            if (wallid != -1) {
                map.walls[wallid].cstat |= (1 << 1);
                map.walls[wallid].picnum = (short)b_upper_tex;
            }
        }
        if (b_lower_tex > 0) {
            // With both back slots present, this wall's picnum takes the back lower and overrides
            // any earlier picnum.
            if (b_upper_tex > 0) picnum = (short)b_lower_tex;
            else {
                int wallid = nextwall;
                if (wallid != -1)
                    map.walls[wallid].picnum = (short)b_lower_tex;
            }
        }

        //recalculate textures with xoffset for map format 3
        if (m.format == 3) {
            // Every id listed here also has an entry in changeTexture, so the swap below never
            // yields 0.
            switch (picnum) {
                case 6990:
                case 7163:
                case 7357:
                case 7358:
                case 7359:
                case 7360:
                case 7361:
                case 7362:
                case 7363:
                case 7364:
                case 7365:
                case 7366:
                case 7632:
                case 7633:
                case 7637:
                case 7638:
                case 7640:
                case 7642:
                case 7643:
                case 7644:
                    int panning = m.sidedefs[m.linedefs[line].right_Sidedef].xoffset;
                    byte xpan = (byte)(panning & 255);
                    // Offsets from 0 to 255 are kept as they are. Above 255, 272 is subtracted and
                    // the texture is swapped: 300 gives 28.
                    if (panning >= 0 && panning <= 255) {
                        xpan = (byte)(panning & 255);
                    } else if (panning > 255) {
                        xpan = (byte)(panning - 272);
                        picnum = changeTexture(picnum);
                    } else if (panning < 0) {
                        // A negative offset is wrapped by 512. -100 gives pan 412, so xpan comes
                        // from 140 and the texture is swapped, while -300 gives pan 212 and keeps
                        // the low byte, 212.
                        int pan = 512 + panning;
                        if (pan <= 255) {
                            xpan = (byte)(panning & 255);
                        } else {
                            xpan = (byte)(pan - 272);
                            picnum = changeTexture(picnum);
                        }
                    }
                    xpanning = xpan;
                    break;
                default:
                    break;
            }
        }

        //Other textures 'high'
        switch (picnum) {
            case 6979:
                // The compound assignment casts back to byte, so a ypanning of 0 becomes -56; the
                // 112 case wraps the same way.
                ypanning -= 56;
                break;
            case 7138:
            case 7160:
            case 7197:
                ypanning -= 112;
                break;
            default:
                break;
        }


    }
}
