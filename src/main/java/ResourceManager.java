
/**
 * Maps each image the game draws to a rectangle on one of thirteen sheet images, and builds
 * Sprite3D objects cropped to those rectangles. Each public int constant from BOOST_HELPER to
 * MISSION_GATE_NUMBER_8 is a consecutive index into the private resources array. The position of
 * an entry in that array, not its trailing comment, decides which constant reaches it. Each
 * Resource is built from a sheet index (one of the *_PNG values, which also index tileSets and
 * tileSetSizes) followed by four pixel values laid out as x, y, width and height. Callers pass a
 * constant to getResource to read that entry, or to createSprite3D to load the sheet and get a
 * sprite cropped to the entry's rectangle.
 */
public class ResourceManager
{
    /**
     * Used to identify the flat images.
     */
    // Common
    public final static int BOOST_HELPER           = 0;
    /**
     * Each constant is the previous one plus one, so the chain starts at 0 with BOOST_HELPER and
     * gives 1 here. Inserting a constant anywhere shifts every later value by one, so it needs a
     * matching Resource inserted at the same position in resources.
     */
    public final static int BOOST_HELPER_ACTIVE    = BOOST_HELPER            + 1;
    public final static int PILLAR                 = BOOST_HELPER_ACTIVE     + 1;
    /**
     * JUMP_HELPER is 3, the last of the four indices whose entries are cropped from COMMON_0_PNG.
     */
    public final static int JUMP_HELPER            = PILLAR                  + 1;
    // Obstacle
    public final static int MUD_ACTIVE             = JUMP_HELPER             + 1;
    /**
     * MUD is 5; the four mud and oil indices from 4 to 7 all map to COMMON_1_PNG entries.
     */
    public final static int MUD                    = MUD_ACTIVE              + 1;
    public final static int OIL_ACTIVE             = MUD                     + 1;
    public final static int OIL                    = OIL_ACTIVE              + 1;
    /**
     * ITEM is 8, the first of four indices (8 to 11) whose entries are wide strips cropped from
     * COMMON_2_PNG.
     */
    public final static int ITEM                   = OIL                     + 1;
    public final static int GUM_BALL               = ITEM                    + 1;
    public final static int DRILLER                = GUM_BALL                + 1;
    /**
     * KATAMARI is 11, the last obstacle index before the track props start at 12.
     */
    public final static int KATAMARI               = DRILLER                 + 1;
    // Prop
    // // Dig Dug
    public final static int DIGDUG_OFFROAD_FLAG    = KATAMARI                + 1;
    /**
     * The Dig Dug props take indices 12 to 16, and all of their entries come from DIGDUG_PNG.
     */
    public final static int DIGDUG_OFFROAD_TREE    = DIGDUG_OFFROAD_FLAG     + 1;
    public final static int DIGDUG_OFFROAD_BUSH    = DIGDUG_OFFROAD_TREE     + 1;
    public final static int DIGDUG_OFFROAD_CRACK   = DIGDUG_OFFROAD_BUSH     + 1;
    public final static int DIGDUG_OFFROAD_ROCK    = DIGDUG_OFFROAD_CRACK    + 1;
    // // The Ghost
    public final static int GHOST_OFFROAD_BILLBOARD= DIGDUG_OFFROAD_ROCK     + 1;
    public final static int GHOST_OFFROAD_BOARD    = GHOST_OFFROAD_BILLBOARD + 1;
    public final static int GHOST_OFFROAD_BARREL   = GHOST_OFFROAD_BOARD     + 1;
    public final static int GHOST_OFFROAD_LIGHT    = GHOST_OFFROAD_BARREL    + 1;
    // // The Prince
    public final static int KATAMARI_OFFROAD_MUSHROOM = GHOST_OFFROAD_LIGHT + 1;
    public final static int KATAMARI_OFFROAD_TREE  = KATAMARI_OFFROAD_MUSHROOM + 1;
    public final static int KATAMARI_OFFROAD_CONE  = KATAMARI_OFFROAD_TREE   + 1;
    public final static int KATAMARI_OFFROAD_COW   = KATAMARI_OFFROAD_CONE   + 1;
    // // PacMan
    public final static int PACMAN_OFFROAD_TREE    = KATAMARI_OFFROAD_COW    + 1;
    public final static int PACMAN_OFFROAD_BUSH    = PACMAN_OFFROAD_TREE     + 1;
    public final static int PACMAN_OFFROAD_FENCE   = PACMAN_OFFROAD_BUSH     + 1;
    public final static int PACMAN_OFFROAD_HAY     = PACMAN_OFFROAD_FENCE    + 1;
    // Particles
    // // Drift & Boost Smoke
    public final static int DRIFT_SMOKE_0          = PACMAN_OFFROAD_HAY      + 1;
    public final static int DRIFT_SMOKE_1          = DRIFT_SMOKE_0           + 1;
    public final static int DRIFT_SMOKE_2          = DRIFT_SMOKE_1           + 1;
    public final static int DRIFT_SMOKE_3          = DRIFT_SMOKE_2           + 1;
    /**
     * Boost smoke takes 33 to 36. Its entries sit on row y=0 of EFFECTS_0_PNG, while drift smoke
     * uses row y=64, so index order does not follow sheet layout.
     */
    public final static int BOOST_SMOKE_0          = DRIFT_SMOKE_3           + 1;
    public final static int BOOST_SMOKE_1          = BOOST_SMOKE_0           + 1;
    public final static int BOOST_SMOKE_2          = BOOST_SMOKE_1           + 1;
    public final static int BOOST_SMOKE_3          = BOOST_SMOKE_2           + 1;
    // // Grass & Ghost Grass & Dust
    public final static int GRASS_0                = BOOST_SMOKE_3           + 1;
    public final static int GRASS_1                = GRASS_0                 + 1;
    public final static int GRASS_2                = GRASS_1                 + 1;
    public final static int GRASS_3                = GRASS_2                 + 1;
    /**
     * Ghost grass takes 41 to 44 and uses row y=128, between the smoke rows and the grass row.
     */
    public final static int GHOST_GRASS_0          = GRASS_3                 + 1;
    public final static int GHOST_GRASS_1          = GHOST_GRASS_0           + 1;
    public final static int GHOST_GRASS_2          = GHOST_GRASS_1           + 1;
    public final static int GHOST_GRASS_3          = GHOST_GRASS_2           + 1;
    /**
     * Dust takes 45 to 48 and is the first group cropped from EFFECTS_1_PNG rather than
     * EFFECTS_0_PNG.
     */
    public final static int DUST_0                 = GHOST_GRASS_3           + 1;
    public final static int DUST_1                 = DUST_0                  + 1;
    public final static int DUST_2                 = DUST_1                  + 1;
    public final static int DUST_3                 = DUST_2                  + 1;
    // // Splashes
    public final static int WATER_SPLASH_0         = DUST_3                  + 1;
    public final static int WATER_SPLASH_1         = WATER_SPLASH_0          + 1;
    public final static int WATER_SPLASH_2         = WATER_SPLASH_1          + 1;
    public final static int WATER_SPLASH_3         = WATER_SPLASH_2          + 1;
    /**
     * Mud splashes take 53 to 56 as 16 by 16 frames on row y=96.
     */
    public final static int MUD_SPLASH_0           = WATER_SPLASH_3          + 1;
    public final static int MUD_SPLASH_1           = MUD_SPLASH_0            + 1;
    public final static int MUD_SPLASH_2           = MUD_SPLASH_1            + 1;
    public final static int MUD_SPLASH_3           = MUD_SPLASH_2            + 1;
    /**
     * Oil splashes take 57 to 60 and continue the same row as the mud splashes, from x=64 to
     * x=112.
     */
    public final static int OIL_SPLASH_0           = MUD_SPLASH_3            + 1;
    public final static int OIL_SPLASH_1           = OIL_SPLASH_0            + 1;
    public final static int OIL_SPLASH_2           = OIL_SPLASH_1            + 1;
    public final static int OIL_SPLASH_3           = OIL_SPLASH_2            + 1;
    // // Boost Fire
    public final static int BOOST_FIRE_0           = OIL_SPLASH_3            + 1;
    public final static int BOOST_FIRE_1           = BOOST_FIRE_0            + 1;
    public final static int BOOST_FIRE_2           = BOOST_FIRE_1            + 1;
    // Menu
    public final static int STAR                   = BOOST_FIRE_2            + 1;
    public final static int START_FLAG             = STAR                    + 1;
    // HUD
    public final static int SINGLE_KATAMRI         = START_FLAG              + 1;
    public final static int TWO_KATAMRIS           = SINGLE_KATAMRI          + 1;
    public final static int THREE_KATAMRIS         = TWO_KATAMRIS            + 1;
    public final static int SINGLE_GUMBALL         = THREE_KATAMRIS          + 1;
    public final static int TWO_GUMBALLS           = SINGLE_GUMBALL          + 1;
    public final static int THREE_GUMBALLS         = TWO_GUMBALLS            + 1;
    /**
     * PACMAN_ICON is 72, the first entry on the second row (y=32) of the item sheet.
     */
    public final static int PACMAN_ICON            = THREE_GUMBALLS          + 1;
    public final static int GHOST_ICON             = PACMAN_ICON             + 1;
    public final static int CHERRY_ICON            = GHOST_ICON              + 1;
    public final static int DRILLER_ICON           = CHERRY_ICON             + 1;
    
    /**
     * Used to identify the Micro3D textures of the drivers.
     */
    public final static int PACMAN_TEXTURE         = DRILLER_ICON            + 1;
    public final static int DIG_DUG_TEXTURE        = PACMAN_TEXTURE          + 1;
    /**
     * THE_PRINCE_TEXTURE is 78 and its entry crops x=192, while ICHIGO_TEXTURE (79) crops x=128.
     * Constant order is fixed by the chain, so sheet positions are set only in the resources
     * entries.
     */
    public final static int THE_PRINCE_TEXTURE     = DIG_DUG_TEXTURE         + 1;
    public final static int ICHIGO_TEXTURE         = THE_PRINCE_TEXTURE      + 1;
    public final static int GALAGA_TEXTURE         = ICHIGO_TEXTURE          + 1;
    public final static int MR_DRILLER_TEXTURE     = GALAGA_TEXTURE          + 1;
    public final static int BLINKY_TEXTURE         = MR_DRILLER_TEXTURE      + 1;
    public final static int PINKY_TEXTURE          = BLINKY_TEXTURE          + 1;
    public final static int INKY_TEXTURE           = PINKY_TEXTURE           + 1;
    public final static int CLYDE_TEXTURE          = INKY_TEXTURE            + 1;
    
    /**
     * Used to identify the shadow images.
     */
    public final static int BIG_SHADOW             = CLYDE_TEXTURE           + 1;
    public final static int THIN_SHADOW            = BIG_SHADOW              + 1;
        
    
    /**
     * GALAGA_SHADOW is 88 and closes the shadow group, so the kart textures start at 89.
     */
    public final static int GALAGA_SHADOW            	= THIN_SHADOW           + 1;
        
    /**
     * Used to identify the Micro3D textures of the karts.
     */
    public final static int PACMAN_KART_TEXTURE        = GALAGA_SHADOW              + 1;
    public final static int DIG_DUG_KART_TEXTURE       = PACMAN_KART_TEXTURE        + 1;
    public final static int THE_PRINCE_KART_TEXTURE    = DIG_DUG_KART_TEXTURE       + 1;
    public final static int ICHIGO_KART_TEXTURE        = THE_PRINCE_KART_TEXTURE    + 1;
    public final static int GALAGA_KART_TEXTURE        = ICHIGO_KART_TEXTURE        + 1;
    public final static int MR_DRILLER_KART_TEXTURE    = GALAGA_KART_TEXTURE        + 1;
    public final static int BLINKY_KART_TEXTURE        = MR_DRILLER_KART_TEXTURE    + 1;
    public final static int PINKY_KART_TEXTURE         = BLINKY_KART_TEXTURE        + 1;
    public final static int INKY_KART_TEXTURE          = PINKY_KART_TEXTURE         + 1;
    public final static int CLYDE_KART_TEXTURE         = INKY_KART_TEXTURE          + 1;
    
    /**
     * The add-on textures take 99 to 108 in the same driver order again, so each add-on index is
     * its kart texture index plus 10, for example 89 gives 99.
     */
    public final static int PACMAN_KART_ADDON_TEXTURE        = CLYDE_KART_TEXTURE          + 1;
    public final static int DIG_DUG_KART_ADDON_TEXTURE       = PACMAN_KART_ADDON_TEXTURE        + 1;
    public final static int THE_PRINCE_KART_ADDON_TEXTURE    = DIG_DUG_KART_ADDON_TEXTURE       + 1;
    public final static int ICHIGO_KART_ADDON_TEXTURE        = THE_PRINCE_KART_ADDON_TEXTURE    + 1;
    public final static int GALAGA_KART_ADDON_TEXTURE        = ICHIGO_KART_ADDON_TEXTURE        + 1;
    public final static int MR_DRILLER_KART_ADDON_TEXTURE    = GALAGA_KART_ADDON_TEXTURE        + 1;
    public final static int BLINKY_KART_ADDON_TEXTURE        = MR_DRILLER_KART_ADDON_TEXTURE    + 1;
    public final static int PINKY_KART_ADDON_TEXTURE         = BLINKY_KART_ADDON_TEXTURE        + 1;
    public final static int INKY_KART_ADDON_TEXTURE          = PINKY_KART_ADDON_TEXTURE         + 1;
    public final static int CLYDE_KART_ADDON_TEXTURE         = INKY_KART_ADDON_TEXTURE          + 1;
    
    /**
     * Used to identify the torii gate images.
     */
    public final static int MISSION_GATE_TEXTURE = CLYDE_KART_ADDON_TEXTURE          + 1;

    /**
     * MISSION_GATE_NUMBER_1 is 110, so gate number n for n from 1 to 8 is MISSION_GATE_NUMBER_1 +
     * n - 1. For example, n = 5 gives 114, MISSION_GATE_NUMBER_5.
     */
    public final static int MISSION_GATE_NUMBER_1 = MISSION_GATE_TEXTURE          + 1;
    public final static int MISSION_GATE_NUMBER_2 = MISSION_GATE_NUMBER_1          + 1;
    public final static int MISSION_GATE_NUMBER_3 = MISSION_GATE_NUMBER_2          + 1;
    public final static int MISSION_GATE_NUMBER_4 = MISSION_GATE_NUMBER_3          + 1;
    public final static int MISSION_GATE_NUMBER_5 = MISSION_GATE_NUMBER_4        + 1;
    public final static int MISSION_GATE_NUMBER_6 = MISSION_GATE_NUMBER_5          + 1;
    public final static int MISSION_GATE_NUMBER_7 = MISSION_GATE_NUMBER_6          + 1;
    public final static int MISSION_GATE_NUMBER_8 = MISSION_GATE_NUMBER_7          + 1;
    
    /**
     * NUMBER_OF_RESOURCES is 118, equal to the count of entries in resources, so valid indices for
     * getResource and createSprite3D run from 0 to 117.
     */
    public final static int NUMBER_OF_RESOURCES = MISSION_GATE_NUMBER_8 + 1;

    /**
     * The sheet indices 0 to 12 are positions in both tileSets and tileSetSizes, and are the first
     * argument of each Resource. The public ones can be used outside this class, while the private
     * ones are used only by the entries below.
     */
    public final static int COMMON_0_PNG = 0;
    private final static int COMMON_1_PNG = 1;
    public final static int COMMON_2_PNG = 2;
    private final static int DIGDUG_PNG = 3;
    private final static int GHOST_PNG = 4;
    private final static int KATAMARI_PNG = 5;
    private final static int PACMAN_PNG = 6;
    public final static int EFFECTS_0_PNG = 7;
    public final static int EFFECTS_1_PNG = 8;
    public final static int ITEMS_PNG = 9;
    public final static int DRIVERS_SET_PNG = 10;
    private final static int KARTS_SET_PNG = 11;
    private final static int MISSION_PNG = 12;
    
    /**
     * Thirteen is the entry count of both tileSets and tileSetSizes.
     */
    private final static int NUMBER_OF_TILESETS = 13;
    
    /**
     * Sheet paths in the order of the *_PNG indices; for example, ITEMS_PNG is 9 and picks
     * "/Sprites/Hud/items.bmp". Reordering this array without changing those indices makes every
     * entry crop from the wrong sheet.
     */
    public final static String[] tileSets = new String[]
    {
        "/common/common_0.bmp",
        "/common/common_1.bmp",
        "/common/common_2.bmp",
        "/Track/digdug.bmp",
        "/Track/ghost.bmp",
        "/Track/katamari.bmp",
        "/Track/pacman.bmp",
        "/effects/effects_0.bmp",
        "/effects/effects_1.bmp",
        "/Sprites/Hud/items.bmp",
        "/Meshes/Character/txt_drivers_set.bmp",
        "/karts/txt_karts_set.png",
        "/mission/mission.bmp",
    };

    /**
     * Width and height in pixels of each sheet, in the same order as tileSets; for example,
     * COMMON_2_PNG (2) gives {568, 219}.
     */
    public final static int[][] tileSetSizes= new int[][]
    {
        {256, 256},
        {256, 256},
        {568, 219},
        {192, 256},
        {128, 256},
        {256, 192},
        {213, 172},
        {256, 256},
        {256, 128},
        {320, 32},
        {256, 256},
        {256, 256},
        {128, 256},
    };

    /**
     * Holds one entry per image constant, in exactly the order of the constant chain, 118 in all.
     * The trailing comments only label rows, and the drivers and karts sections repeat or change
     * names relative to the constants. Each row gives the sheet index, then x, y, width and height
     * within that sheet.
     */
    private static Resource resources[] = new Resource[]
    {
        // Common
        new Resource(COMMON_0_PNG,       0,       0, 127, 127), // BOOST_HELPER
        new Resource(COMMON_0_PNG,     128,       0, 127, 127), // BOOST_HELPER_ACTIVE
        new Resource(COMMON_0_PNG,     128,     128, 128, 128), // PILLAR
        new Resource(COMMON_0_PNG,       0,     128, 128, 128), // JUMP_HELPER
        // Obstacles
        new Resource(COMMON_1_PNG,       0,       0, 127, 127), // MUD_ACTIVE
        new Resource(COMMON_1_PNG,     128,       0, 127, 127), // MUD
        new Resource(COMMON_1_PNG,       0,     128, 127, 127), // OIL_ACTIVE
        new Resource(COMMON_1_PNG,     128,     128, 127, 127), // OIL
        new Resource(COMMON_2_PNG,       0,       0, 256,  64), // ITEM
        new Resource(COMMON_2_PNG,       0,     128, 256,  64), // GUM_BALL
        new Resource(COMMON_2_PNG,       0,      64, 256,  42), // DRILLER
        new Resource(COMMON_2_PNG,       0,     229, 256,  27), // KATAMARI
        // Props
        // // Dig Dug
        new Resource(DIGDUG_PNG,         0,       0, 128, 128), // DIGDUG_OFFROAD_FLAG
        new Resource(DIGDUG_PNG,         0,     128, 128, 128), // DIGDUG_OFFROAD_TREE
        new Resource(DIGDUG_PNG,       128,       0,  64,  64), // DIGDUG_OFFROAD_BUSH
        new Resource(DIGDUG_PNG,       128,      64,  64,  32), // DIGDUG_OFFROAD_CRACK
        new Resource(DIGDUG_PNG,       128,      96,  64,  32), // DIGDUG_OFFROAD_ROCK
        // // The Ghost
        new Resource(GHOST_PNG,          0,       0, 128, 128), // GHOST_OFFROAD_BILLBOARD
        new Resource(GHOST_PNG,         64,     128,  64, 128), // GHOST_OFFROAD_BOARD
        new Resource(GHOST_PNG,          0,     128,  64,  64), // GHOST_OFFROAD_BARREL
        new Resource(GHOST_PNG,          0,     192,  32,  32), // GHOST_OFFROAD_LIGHT
        // // The Prince
        new Resource(KATAMARI_PNG,       0,       0, 128, 128), // KATAMARI_OFFROAD_MUSHROOM
        new Resource(KATAMARI_PNG,     128,       0, 128, 128), // KATAMARI_OFFROAD_TREE
        new Resource(KATAMARI_PNG,       0,     128,  64,  64), // KATAMARI_OFFROAD_CONE
        new Resource(KATAMARI_PNG,      64,     128, 128,  64), // KATAMARI_OFFROAD_COW
        // // PacMan
        new Resource(PACMAN_PNG,         0,       0, 103, 128), // PACMAN_OFFROAD_TREE
        new Resource(PACMAN_PNG,       112,       0, 101,  83), // PACMAN_OFFROAD_BUSH
        new Resource(PACMAN_PNG,       112,      83,  80,  58), // PACMAN_OFFROAD_FENCE
        new Resource(PACMAN_PNG,       112,     141,  64,  32), // PACMAN_OFFROAD_HAY
        // Particles
        // // Drift & Boost Smoke
        new Resource(EFFECTS_0_PNG,      0,      64,  64,  64), // DRIFT_SMOKE_0
        new Resource(EFFECTS_0_PNG,     64,      64,  64,  64), // DRIFT_SMOKE_1
        new Resource(EFFECTS_0_PNG,    128,      64,  64,  64), // DRIFT_SMOKE_2
        new Resource(EFFECTS_0_PNG,    192,      64,  64,  64), // DRIFT_SMOKE_3
        new Resource(EFFECTS_0_PNG,      0,       0,  64,  64), // BOOST_SMOKE_0
        new Resource(EFFECTS_0_PNG,     64,       0,  64,  64), // BOOST_SMOKE_1
        new Resource(EFFECTS_0_PNG,    128,       0,  64,  64), // BOOST_SMOKE_2
        new Resource(EFFECTS_0_PNG,    192,       0,  64,  64), // BOOST_SMOKE_3
        // // Grass & Ghost Grass & Dust
        new Resource(EFFECTS_0_PNG,      0,     192,  64,  64), // GRASS_0
        new Resource(EFFECTS_0_PNG,     64,     192,  64,  64), // GRASS_1
        new Resource(EFFECTS_0_PNG,    128,     192,  64,  64), // GRASS_2
        new Resource(EFFECTS_0_PNG,    192,     192,  64,  64), // GRASS_3
        new Resource(EFFECTS_0_PNG,      0,     128,  64,  64), // GHOST_GRASS_0
        new Resource(EFFECTS_0_PNG,     64,     128,  64,  64), // GHOST_GRASS_1
        new Resource(EFFECTS_0_PNG,    128,     128,  64,  64), // GHOST_GRASS_2
        new Resource(EFFECTS_0_PNG,    192,     128,  64,  64), // GHOST_GRASS_3
        new Resource(EFFECTS_1_PNG,      0,       0,  64,  64), // DUST_0
        new Resource(EFFECTS_1_PNG,     64,       0,  64,  64), // DUST_1
        new Resource(EFFECTS_1_PNG,    128,       0,  64,  64), // DUST_2
        new Resource(EFFECTS_1_PNG,    192,       0,  64,  64), // DUST_3
        // // Splashes
        new Resource(EFFECTS_1_PNG,      0,      64,  32,  32), // WATER_SPLASH_0
        new Resource(EFFECTS_1_PNG,     32,      64,  32,  32), // WATER_SPLASH_1
        new Resource(EFFECTS_1_PNG,     64,      64,  32,  32), // WATER_SPLASH_2
        new Resource(EFFECTS_1_PNG,     96,      64,  32,  32), // WATER_SPLASH_3
        new Resource(EFFECTS_1_PNG,      0,      96,  16,  16), // MUD_SPLASH_0
        new Resource(EFFECTS_1_PNG,     16,      96,  16,  16), // MUD_SPLASH_1
        new Resource(EFFECTS_1_PNG,     32,      96,  16,  16), // MUD_SPLASH_2
        new Resource(EFFECTS_1_PNG,     48,      96,  16,  16), // MUD_SPLASH_3
        new Resource(EFFECTS_1_PNG,     64,      96,  16,  16), // OIL_SPLASH_0
        new Resource(EFFECTS_1_PNG,     80,      96,  16,  16), // OIL_SPLASH_1
        new Resource(EFFECTS_1_PNG,     96,      96,  16,  16), // OIL_SPLASH_2
        new Resource(EFFECTS_1_PNG,    112,      96,  16,  16), // OIL_SPLASH_3
        // // Boost Fire
        new Resource(EFFECTS_1_PNG,    128,      64,  32,  41), // BOOST_FIRE_0
        new Resource(EFFECTS_1_PNG,    160,      64,  33,  41), // BOOST_FIRE_1
        new Resource(EFFECTS_1_PNG,    193,      64,  28,  41), // BOOST_FIRE_2
        // Menu
        new Resource(EFFECTS_1_PNG,    220,      65,  35,  35), // STAR
        new Resource(EFFECTS_1_PNG,      0,     112, 128,  16), // START_FLAG
        // HUD
        new Resource(ITEMS_PNG,          0,       0,  32,  32), // SINGLE_KATAMRI
        new Resource(ITEMS_PNG,         32,       0,  32,  32), // TWO_KATAMRIS
        new Resource(ITEMS_PNG,         64,       0,  32,  32), // THREE_KATAMRIS
        new Resource(ITEMS_PNG,         96,       0,  32,  32), // SINGLE_GUMBALL
        new Resource(ITEMS_PNG,        128,       0,  32,  32), // TWO_GUMBALLS
        new Resource(ITEMS_PNG,        160,       0,  32,  32), // THREE_GUMBALLS
        new Resource(ITEMS_PNG,          0,      32,  32,  32), // PACMAN_ICON
        new Resource(ITEMS_PNG,         32,      32,  32,  32), // GHOST_ICON
        new Resource(ITEMS_PNG,         64,      32,  32,  32), // CHERRY_ICON
        new Resource(ITEMS_PNG,         96,      32,  32,  32), // DRILLER_ICON
        // Drivers
        new Resource(DRIVERS_SET_PNG,    0,       0,  64,  64), // PACMAN_MESH
        new Resource(DRIVERS_SET_PNG,   64,       0,  64,  64), // DIG DUG_MESH
        new Resource(DRIVERS_SET_PNG,  192,       0,  64,  64), // THE PRINCE_MESH
        new Resource(DRIVERS_SET_PNG,  128,       0,  64,  64), // ICHIGO_MESH
        new Resource(DRIVERS_SET_PNG,    0,      64,  64,  64), // GALAGA_MESH
        new Resource(DRIVERS_SET_PNG,  128,      64,  64,  64), // MR DRILLER_MESH
        new Resource(DRIVERS_SET_PNG,   64,      64,  64,  64), // BLINKY_MESH
        new Resource(DRIVERS_SET_PNG,    0,     128,  64,  64), // PINKY_MESH
        new Resource(DRIVERS_SET_PNG,  192,     128,  64,  64), // INKY_MESH
        new Resource(DRIVERS_SET_PNG,  192,      64,  64,  64), // CLYDE_MESH
        new Resource(DRIVERS_SET_PNG,    0,     192,  63,  63), // BIG_SHADOW
        new Resource(DRIVERS_SET_PNG,  128,     128,  63,  63), // THIN_SHADOW
        new Resource(DRIVERS_SET_PNG,  192,     128,  63,  63), // GALAGA_SHADOW
        // Cars
        new Resource(KARTS_SET_PNG,    0,    0,  64,  64), // PACMAN
        new Resource(KARTS_SET_PNG,    0,   128, 64,  64), // DIG DIG
        new Resource(KARTS_SET_PNG,    0,    64, 64,  64), // THE PRINCE
        new Resource(KARTS_SET_PNG,    128,  64, 64,  64), // ICHIGO
        new Resource(KARTS_SET_PNG,    128, 128, 64,  64), // GALAGA
        new Resource(KARTS_SET_PNG,    128,   0, 64, 64), // MR DRILLER
        new Resource(KARTS_SET_PNG,    0,   192, 64,  64), // BLINKY
        new Resource(KARTS_SET_PNG,    192, 192, 64,  64), // PINKY
        new Resource(KARTS_SET_PNG,    128, 192, 64,  64), // INKY
        new Resource(KARTS_SET_PNG,    64,  192, 64,  64), // CLYDE
        new Resource(KARTS_SET_PNG,    64,    0, 64,  64), // PACMAN
        new Resource(KARTS_SET_PNG,    64,  128, 64, 64), // DIG DIG
        new Resource(KARTS_SET_PNG,    64,   64, 64, 64), // THE PRINCE
        new Resource(KARTS_SET_PNG,    64,   64, 64, 64), // ICHIGO
        new Resource(KARTS_SET_PNG,    192,  128, 64, 64), // GALAGA
        new Resource(KARTS_SET_PNG,    192,    0, 64, 64), // MR DRILLER
        new Resource(KARTS_SET_PNG,    192,   64, 64, 64), // BLINKY
        new Resource(KARTS_SET_PNG,    192,   64, 64, 64), // PINKY
        new Resource(KARTS_SET_PNG,    192,  64, 64,  64), // INKY
        new Resource(KARTS_SET_PNG,    192,  64, 64, 64), // CLYDE

        // Torii Gate
        new Resource(MISSION_PNG,        0,      64, 128, 128), // MISSION_GATE MARCUEE
        new Resource(MISSION_PNG,        0,       0,  32,  32), // MISSION_GATE_NUMBER_1
        new Resource(MISSION_PNG,       32,       0,  32,  32), // MISSION_GATE_NUMBER_2
        new Resource(MISSION_PNG,       64,       0,  32,  32), // MISSION_GATE_NUMBER_3
        new Resource(MISSION_PNG,       96,       0,  32,  32), // MISSION_GATE_NUMBER_4
        new Resource(MISSION_PNG,        0,      32,  32,  32), // MISSION_GATE_NUMBER_5
        new Resource(MISSION_PNG,       32,      32,  32,  32), // MISSION_GATE_NUMBER_6
        new Resource(MISSION_PNG,       64,      32,  32,  32), // MISSION_GATE_NUMBER_7
        new Resource(MISSION_PNG,       96,      32,  32,  32), // MISSION_GATE_NUMBER_8
    };

    /**
     * Returns the stored entry itself, not a copy, so every caller sees the same Resource object.
     * An index outside 0 to 117 throws ArrayIndexOutOfBoundsException.
     */
    public static Resource getResource(int resource)
    {
        return resources[resource];
    }

    /**
     * Builds a new sprite for one image constant, with scaled passed straight to the Sprite3D
     * constructor and appearance supplied by the caller. An index outside 0 to 117 fails on the
     * array lookup before anything is loaded.
     */
    public static Sprite3D createSprite3D(boolean scaled, int resource, Appearance appearance)
    {
        Resource tempRes = resources[resource];

        // The image comes from SpriteLoader.LoadSprite using the file name the Resource reports.
        // Each call goes through LoadSprite, so whether two sprites share one image depends on
        // SpriteLoader.
        Sprite3D s = new Sprite3D(scaled, SpriteLoader.LoadSprite(tempRes.getFileName()), appearance);

        // Cropping makes the sprite show only the rectangle recorded for this resource rather than
        // the whole sheet loaded on the line above.
        s.setCrop(tempRes.getX(), tempRes.getY(), tempRes.getWidth(), tempRes.getHeight());

        return s;
    }
}
