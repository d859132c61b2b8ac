/*
 * Models one kart on top of PhysicalEntity. init turns stat levels into physics constants through
 * Stats, loads the Mascot Capsule figures and the shared textures and sprites, and sets up the
 * shadow and fifteen orbiting effect sprites. Each frame update runs the parent physics, the
 * trailing camera vector, item timers, effects, drift boost and the speed cap. setTransformations
 * then rebuilds the float Transforms of chassis, driver, wheels, flames and tire trails, and
 * renderShadow and render draw from them: render converts each Transform to a fixed-point
 * AffineTrans with copyMatrix and multiplies it onto RaceManager's camera transform. Items move
 * through setItem, useItem and getDroppedItem, while triggerObjectCollision picks jump effects and
 * collectible drops from both karts' states. The static sprites, textures and ghost figure are
 * shared by all karts; initSprites loads the sprites once per world until clearData releases them.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

// This is the class that describes all elements of a kart.
// The main component is the Figure object of class com.mascotcapsule.micro3d.v3.Figure,
// a mesh object loaded from a binary mbac file.
// A kart also has a shadow and sprites for flames and tire smoke/mud effects.

public class Kart extends PhysicalEntity {
    /**
     * Intro offset; manageIntro writes only its z component, a sine of currentFrame.
     */
    private Vector3D vIntroMovement;

    /**
     * Random phase in [0, 1) drawn in init, so each kart's intro sway starts at its own point;
     * manageIntro also divides the sway amplitude by 1 plus this value.
     */
    private float randomIntroStart;

    /**
     * Extra rotation in degrees added on top of the physics rotation by the jump (x), skid and
     * drop (y) effects; each of those effects sets it back to zero when it times out.
     */
    private Vector3D vEffectRotation;
    /**
     * Chassis pitch (x, from engine acceleration) and roll (z, from turn angle times speed), eased
     * half-way toward their targets every setEffects call; y is only set in init.
     */
    private Vector3D chasisRot;

    /**
     * Front wheel steering angle, 12.5 times the current turn angle, negated while reversing.
     */
    private float wheelTurn = 0;
    /**
     * Accumulated wheel spin about x, changed by 9 times engine speed times the frame step; it is
     * not wrapped.
     */
    private float wheelRot = 0;

    /**
     * Vertical bob of the chassis, recomputed in setEffects; updateShadow also adds a tenth of it
     * to the shadow scale.
     */
    private float chasisOscillation = 0;

    // Ids of the driver and the kart model; kart 0 has no add-ons
    private int driver;
    private int kart;

    // All kart model components are stored here, and are:
    //   Chassis
    //   Driver body (null for the ghost driver)
    //   Front wheel (null for the ghost driver)
    //   Rear wheel  (null for the ghost driver)
    //   Add-ons (only loaded when kart != 0)
    //   Ghost that is shown when scarred
    private Figure kartFigure;
    private Figure driverFigure;
    private Figure fwFigure;
    private Figure bwFigure;
    private Figure addFigure;
    private static Figure scaredFigure;

    // Shared textures for the karts and the drivers
    private static Texture kartTexture;
    private static Texture driverTexture;


    // The FigureLayout for this kart.
    private FigureLayout kartLayout = new FigureLayout();

    /**
     * One Effect3D used for every figure of this kart when it is drawn.
     */
    private Effect3D kartEffect = new Effect3D();
    /**
     * Only the layout-based render assigns it, from layout.getAffineTrans().
     */
    private AffineTrans viewTransform; // <- this is where all the transforms below are being multiplied together
    public Transform kartTrans;  // the transform of the kart chassis
    /**
     * Filled in loadKart from Stats.kartBones; if the chassis mesh fails to load they stay null,
     * and setTransformations then only prints the exception from each block.
     */
    private Vector3D wheelFLLoc, wheelFRLoc, wheelBLLoc, wheelBRLoc, driverLoc; // bone positions of the wheels and the driver
    private Transform wheelFRTrans, wheelBLTrans, wheelFLTrans, wheelBRTrans, driverTrans; // all other model parts go here.
    /**
     * Frames elapsed since construction, advanced in update; drives the intro sway, the chassis
     * bob and the skid wobble.
     */
    private float currentFrame = 0;
    /**
     * Wheel term used by loadKart for height, bounding box and lowestPoint, and by
     * setTransformations for the tire puff offset.
     */
    private float wheelSize;

    // position of the sun (for shadow projections)
    public static Vector3D sun = new Vector3D();

    /**
     * Smoothed camera direction kept by setCamera and handed out by getCameraVector.
     */
    private Vector3D vCameraVector;


    /**
     * Collectibles held; starts at BEGIN_COLLECTIBLES, sets resistance (count / 10) and, capped at
     * 10, indexes Stats.colectibleSpeedup.
     */
    public int collectibleCounter;
    public static int MAX_COLLECTIBLES;
    public static int BEGIN_COLLECTIBLES;

    private int itemCounter; // how many times you can use it
    /**
     * One of the ITEM_ constants; ITEM_RANDOM while a new pick is still being revealed.
     */
    private int currentItem;
    /**
     * Collectibles lost but not yet handed out; getDroppedItem returns one ITEM_COLLECTIBLE per
     * call until this reaches zero.
     */
    private int collectiblesToDrop;
    /**
     * Item waiting to be spawned by the caller of getDroppedItem, which resets it to ITEM_NONE
     * after returning it.
     */
    private int droppedItem;

    /**
     * Active EFFECT_ value; startEffect replaces it only when none or vibration is active, except
     * that EFFECT_DROP always replaces it.
     */
    private int currentEffect;
    /**
     * Frames left for currentEffect; startEffect sets it to at least 10.
     */
    private float currentEffectTimeout;

    private boolean isVibrating;
    /**
     * Set from every startEffect call's timeout and counted down in setEffectVibrate.
     */
    private float vibrateEffectTimeout;


    // Lap and race positions.
    public int lap;
    public int actPos;
    public int bestPos;

    // Set when the kart was eaten; it respawns after a while
    public boolean eaten;
    /**
     * Frames since being eaten; in game mode 3 update wakes the kart once this passes 90.
     */
    private float respawnTime;

    /**
     * Frames left before a random pick resolves, set to 30 by setItem.
     */
    private float randomFrame;
    /**
     * Item revealed when randomFrame runs out; setItem has already folded the X3 types into their
     * single form.
     */
    private int tempItem;

    public long randomItemGeneratorTimer;

    /**
     * Speed factors multiplied together in setMaxSpeed; each returns to 1 when its state ends.
     * Example: boost 1.4 with invincibility 1.2 and the rest at 1 gives 1.68 times the nominal
     * speed.
     */
    private float colectibleMultplier = 1.0f;
    private float boostMultiplier = 1.0f;
    private float autopilotMultiplier = 1.0f;
    private float invincibilityBoost = 1.0f;

    /**
     * Collectible count clamped to 10, used as the Stats.colectibleSpeedup index.
     */
    private int speedup;

    public boolean isBoosted;
    /**
     * Frames of boost left; render blinks the boost orbit sprites with the game's blink flag once
     * this is 10 or less.
     */
    public float boostFrame;

    public boolean isSlowed;
    public float slowedFrame;

    /**
     * Set by startFatality; while it holds, update resets fatalityFrame every frame until
     * isScarred becomes true, so the fatality countdown only starts then.
     */
    public boolean activateFatality;
    public boolean isFatality;
    /**
     * While set, the shared ghost figure replaces the driver, the max speed is halved and
     * collisions resolve differently; endFatality clears it.
     */
    public boolean isScarred;
    public float fatalityFrame;

    public boolean isInvincible;
    public float invincibilityFrame;
    public boolean isAutopilot;
    public float autopilotFrame;

    /**
     * Distance from the entity position down to the kart's bottom, subtracted when placing
     * chassis, driver, wheels and tire trails.
     */
    private float lowestPoint = 0;

    /**
     * ITEM_RANDOM marks a pick still being revealed; setItem with amount 0 reads
     * Stats.multipleItemUse[type - 1], so item types start at 1 there.
     */
    public static final int ITEM_RANDOM = -2;
    public static final int ITEM_NONE = -1;
    public static final int ITEM_COLLECTIBLE = 0;
    public static final int ITEM_BOOST = 1;
    public static final int ITEM_MISSILE = 2;
    public static final int ITEM_TRAP = 3;
    public static final int ITEM_FATALITY = 4;
    public static final int ITEM_INIVINCIBILITY = 5;
    public static final int ITEM_AUTOPILOT = 6;
    /**
     * The X3 variants are revealed as ITEM_BOOST or ITEM_MISSILE, keeping the larger use count in
     * itemCounter.
     */
    public static final int ITEM_BOOST_X3 = 7;
    public static final int ITEM_MISSILE_X3 = 8;

    /**
     * setEffects has handlers for JUMP, SKID, BLINK and DROP; a running VIBRATION does not block a
     * new effect in startEffect.
     */
    public static final int EFFECT_NONE = -1;
    public static final int EFFECT_JUMP = 0;
    public static final int EFFECT_SKID = 1;
    public static final int EFFECT_BLINK = 2;
    public static final int EFFECT_DROP = 3;
    public static final int EFFECT_VIBRATION = 4;

    /**
     * Values accepted by setTrackSection; anything outside 0 to 2 is ignored there.
     */
    public static final int INSIDE_TRACK = 0;
    public static final int INNER_BORDER_TRACK = 1;
    public static final int OUTSIDE_BORDER_TRACK = 2;

    /**
     * Read by setMaxSpeed for the grass slowdown and the off-track stop, and by
     * setTeleportCounter.
     */
    private int currentTrackSection;

    /**
     * Shared by all karts; while true, update runs only the visual effects and skips items, drift
     * boost, speed cap and collision modifiers.
     */
    private static boolean intro = false;

    // Simulated shadow data....
    private SimpleObject shadow;
    /**
     * Shadow size read right after init; updateShadow scales from these values every frame.
     */
    private float shadowHeight;
    private float shadowWidth;

    /**
     * Fifteen orbiting sprites in five groups of three, set up in init with ResourceManager.STAR,
     * GHOST_ICON, CHERRY_ICON, SINGLE_GUMBALL and SINGLE_KATAMRI at offsets 0, 3, 6, 9 and 12.
     */
    private SimpleObject[] effect;
    /**
     * Trails of three slots each, shifted every setTransformations call so slot 0 is the newest;
     * the Bonus arrays hold extra puffs placed from the midpoint of the current and previous
     * positions, and drillerTrans is shifted the same way.
     */
    private Transform[] tireLeftoverLeftTrans, tireLeftoverRightTrans,drillerTrans, tireLeftoverLeftTransBonus, tireLeftoverRightTransBonus;
    /**
     * Base sprite scale for tire puffs, jittered by a factor between 0.9 and 1.0 per puff.
     */
    private float tireLeftoverScale;
    /**
     * Random sprite index picked per puff in render; it is not an animation counter.
     */
    private int tireLeftoverFrame;
    /**
     * Set by update when the handbrake is active or released with zero vertical speed; selects the
     * smoke trail in render.
     */
    private boolean showSmoke = false;
    public boolean showMud = false;
    private Transform flameTrans;

    /**
     * Flame sprite scales: 14 for the first flame, 10 and 6 for the two further anchors.
     */
    private static final float flameScale = 14f;
    /**
     * Index into flame, advanced by one each setTransformations call while boosted or invincible
     * and wrapped at 4.
     */
    private int flameFrame = 0;

    /**
     * Sprite arrays shared by every kart and filled once by initSprites; render picks a random
     * entry per puff.
     */
    private static Sprite3D[] smoke = new Sprite3D[4];
    private static Sprite3D[] boostsmoke = new Sprite3D[4];

    /**
     * Contents depend on the world: mud holds oil splashes in the "ghost" world and dust holds
     * water splashes in the "kat" world.
     */
    private static Sprite3D[] mud = new Sprite3D[4];
    private static Sprite3D[] grass = new Sprite3D[4];
    private static Sprite3D[] dust = new Sprite3D[4];

    private static Sprite3D driller;
    /**
     * The three fire arrays hold the same three frames in shifted order, so while the three
     * counters advance together the three flames always show different images.
     */
    private static Sprite3D[] flame = new Sprite3D[4];
    private static Sprite3D[] flame1 = new Sprite3D[4];
    private Transform flameTrans1;
    private static final float flameScale1 = 10f;
    private int flameFrame1 = 0;
    private static Sprite3D[] flame2 = new Sprite3D[4];
    private Transform flameTrans2;
    private static final float flameScale2 = 6f;
    private int flameFrame2 = 0;
    /**
     * Scale of the driller sprite in x and y; z stays 1.
     */
    private static float drillerScale = 6.0f;

    /**
     * Loads every shared sprite once; the static intitated flag turns later calls into no-ops
     * until clearData resets it. The world name Stats.worldName[GameLogic.gameWorld] picks the
     * splash and grass sets, so a different world only takes effect after clearData. Sprites are
     * 150 by 150 except the non-"ghost" mud (80) and the driller (85).
     */
    private static void initSprites() {
        if (!intitated) {
            Appearance app = new Appearance();
            int s = 150;

            smoke[0] = ResourceManager.createSprite3D(true, ResourceManager.DRIFT_SMOKE_0, app);
            smoke[1] = ResourceManager.createSprite3D(true, ResourceManager.DRIFT_SMOKE_1, app);
            smoke[2] = ResourceManager.createSprite3D(true, ResourceManager.DRIFT_SMOKE_2, app);
            smoke[3] = ResourceManager.createSprite3D(true, ResourceManager.DRIFT_SMOKE_3, app);
            for (int i = 0; i < 4; i++) {
                smoke[i].setSize(s, s);
            }

            boostsmoke[0] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_SMOKE_0, app);
            boostsmoke[1] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_SMOKE_1, app);
            boostsmoke[2] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_SMOKE_2, app);
            boostsmoke[3] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_SMOKE_3, app);
            for (int i = 0; i < 4; i++) {
                boostsmoke[i].setSize(s, s);
            }


            // The "ghost" world swaps both the mud and the grass sets.
            if (Stats.worldName[GameLogic.gameWorld].equals("ghost")){
            mud[0] = ResourceManager.createSprite3D(true, ResourceManager.OIL_SPLASH_0, app);
            mud[1] = ResourceManager.createSprite3D(true, ResourceManager.OIL_SPLASH_1, app);
            mud[2] = ResourceManager.createSprite3D(true, ResourceManager.OIL_SPLASH_2, app);
            mud[3] = ResourceManager.createSprite3D(true, ResourceManager.OIL_SPLASH_3, app);
            for (int i = 0; i < 4; i++) {
                mud[i].setSize(s, s);
            }
                grass[0] = ResourceManager.createSprite3D(true, ResourceManager.GHOST_GRASS_0, app);
                grass[1] = ResourceManager.createSprite3D(true, ResourceManager.GHOST_GRASS_1, app);
                grass[2] = ResourceManager.createSprite3D(true, ResourceManager.GHOST_GRASS_2, app);
                grass[3] = ResourceManager.createSprite3D(true, ResourceManager.GHOST_GRASS_3, app);
                for (int i = 0; i < 4; i++) {
                    grass[i].setSize(s, s);
                }
            }
            else {

                mud[0] = ResourceManager.createSprite3D(true, ResourceManager.MUD_SPLASH_0, app);
                mud[1] = ResourceManager.createSprite3D(true, ResourceManager.MUD_SPLASH_1, app);
                mud[2] = ResourceManager.createSprite3D(true, ResourceManager.MUD_SPLASH_2, app);
                mud[3] = ResourceManager.createSprite3D(true, ResourceManager.MUD_SPLASH_3, app);
                for (int i = 0; i < 4; i++) {
                    mud[i].setSize(80, 80);
                }

                grass[0] = ResourceManager.createSprite3D(true, ResourceManager.GRASS_0, app);
                grass[1] = ResourceManager.createSprite3D(true, ResourceManager.GRASS_1, app);
                grass[2] = ResourceManager.createSprite3D(true, ResourceManager.GRASS_2, app);
                grass[3] = ResourceManager.createSprite3D(true, ResourceManager.GRASS_3, app);
                for (int i = 0; i < 4; i++) {
                    grass[i].setSize(s, s);
                }
            }

            // The "kat" world fills the dust slots with water splashes instead of dust.
            if (Stats.worldName[GameLogic.gameWorld].equals("kat")){
                dust[0] = ResourceManager.createSprite3D(true, ResourceManager.WATER_SPLASH_0, app);
                dust[1] = ResourceManager.createSprite3D(true, ResourceManager.WATER_SPLASH_1, app);
                dust[2] = ResourceManager.createSprite3D(true, ResourceManager.WATER_SPLASH_2, app);
                dust[3] = ResourceManager.createSprite3D(true, ResourceManager.WATER_SPLASH_3, app);
                for (int i = 0; i < 4; i++) {
                    dust[i].setSize(s, s);
                }
            } else {
                dust[0] = ResourceManager.createSprite3D(true, ResourceManager.DUST_0, app);
                dust[1] = ResourceManager.createSprite3D(true, ResourceManager.DUST_1, app);
                dust[2] = ResourceManager.createSprite3D(true, ResourceManager.DUST_2, app);
                dust[3] = ResourceManager.createSprite3D(true, ResourceManager.DUST_3, app);
                for (int i = 0; i < 4; i++) {
                    dust[i].setSize(s, s);
                }
            }

            // Four slots but three frames: slot 3 repeats frame 0, so a counter wrapping at 4
            // shows 0, 1, 2, 0.
            flame[0] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_0, app);
            flame[1] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_1, app);
            flame[2] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_2, app);
            flame[3] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_0, app);
            for (int i = 0; i < 4; i++) {
                flame[i].setSize(s, s);
            }

            driller = ResourceManager.createSprite3D(true, ResourceManager.DRILLER_ICON, app);
            driller.setSize(85, 85);
            
            flame1[0] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_1, app);
            flame1[1] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_2, app);
            flame1[2] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_0, app);
            flame1[3] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_1, app);
            for (int i = 0; i < 4; i++) {
                flame1[i].setSize(s, s);
            }

            flame2[0] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_2, app);
            flame2[1] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_0, app);
            flame2[2] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_1, app);
            flame2[3] = ResourceManager.createSprite3D(true, ResourceManager.BOOST_FIRE_2, app);
            for (int i = 0; i < 4; i++) {
                flame2[i].setSize(s, s);
            }
            // Set only after every load succeeded, so an exception above leaves it false and the
            // next call loads everything again.
            intitated = true;
        }
    }

    /**
     * Drops the shared sprite references and clears the flag so the next initSprites reloads them,
     * then waits 250 ms and requests a garbage collection. Textures and the shared ghost figure
     * are kept. Does nothing if the sprites are not loaded.
     */
    public static void clearData() {
        if (intitated) {
            for (int i = 0; i < smoke.length; i++) {
                smoke[i] = null;
            }
            for (int i = 0; i < boostsmoke.length; i++) {
                boostsmoke[i] = null;
            }

            for (int i = 0; i < mud.length; i++) {
                mud[i] = null;
            }

            for (int i = 0; i < grass.length; i++) {
                grass[i] = null;
            }

            for (int i = 0; i < dust.length; i++) {
                dust[i] = null;
            }

            for (int i = 0; i < flame.length; i++) {
                flame[i] = null;
            }
            
            driller=null;

            for (int i = 0; i < flame1.length; i++) {
                flame1[i] = null;
            }

            for (int i = 0; i < flame2.length; i++) {
                flame2[i] = null;
            }

            intitated = false;
            // Blocks the calling thread for 250 ms before System.gc; any exception, such as an
            // interrupt, is ignored.
            try {
                Thread.sleep(250);
            } catch (Exception e) {
            }
            System.gc();
        }

    }

    // Kart constructor
    public Kart() {
        // Each kart takes the next index from the static kartAmount counter; the constructor only
        // allocates the transforms and vectors that init and the per-frame methods reuse, while
        // meshes and physics come later in init.
        kartIndex = kartAmount;
        kartAmount++;

        entityType = 0;
        chasisRot = new Vector3D();
        vIntroMovement = new Vector3D();
        kartTrans = new Transform();
        wheelFRTrans = new Transform();
        wheelBLTrans = new Transform();
        wheelFLTrans = new Transform();
        wheelBRTrans = new Transform();
        driverTrans = new Transform();
        vCameraVector = new Vector3D();
        vEffectRotation = new Vector3D();

        // Five effect groups of NUMBER_OF_EFFECTS (3) sprites and their positions; the sprites are
        // created in init.
        effect = new SimpleObject[15];
        vEffectPos = new Vector3D[15];
    }

    /**
     * True for every kart id other than 0; gates loading and drawing of addFigure.
     */
    public boolean hasAddons = false;

    // Loads the meshes and textures and sets up the physics of the kart.
    public void init(Vector3D position, Vector3D direction, Vector3D _posOffset,
                     int _kart, int _driver, int HANDLING, int ACCELERATION, int WEIGHT,
                     int difficulty, boolean player, float roll, float drift_roll) {

        // Sprites are not loaded here while Menu.loadingStage is 1.
        if (Menu.loadingStage != 1) {
            initSprites();
        }

        this.roll = roll;
        driftRoll = drift_roll;
        eaten = false;
        isPlayer = player;
        driver = _driver;
        kart = _kart;
        hasAddons = (kart != 0);
        posOffset = new Vector3D(_posOffset);
        objectInfo = "Entity " + kart + " with " + driver;

        // Physics constants come from the Stats formulas for the given stat levels and difficulty;
        // max speed is the difficulty's table value times Track.mScale.
        float mass = Stats.calculateMass(WEIGHT, difficulty);
        float enginepull = Stats.calculateEnginePull(ACCELERATION, difficulty);
        float brakefactor = Stats.calculateBrakeFactor(WEIGHT, HANDLING, difficulty);
        float maxspeed = Stats.MAX_SPEED[difficulty] * Track.mScale;
        float turnangle = Stats.calculateTurnAngle(HANDLING, difficulty);
        float turningspeed = Stats.calculateTurningSpeed(HANDLING, difficulty);
        float tirefriction = Stats.calculateTireFriction(HANDLING, difficulty);

        super.init(mass, position, direction, enginepull, brakefactor, maxspeed, turnangle, turningspeed, tirefriction);

        setStaticCollisionModifier(Stats.COLLISION_POWER);

        collectibleCounter = BEGIN_COLLECTIBLES;

        // Game mode 2 starts every kart with three boosts ready; other modes start with no item.
        if (GameLogic.gameMode != 2) {
            itemCounter = 0;
            currentItem = ITEM_NONE;
        } else {
            itemCounter = 3;
            currentItem = ITEM_BOOST;

        }
        currentEffect = EFFECT_NONE;

        // Roll limits used to normalise the chassis roll in updateShadow. Example: turn angle 0.5,
        // max speed 20 and roll 0.1 give maxRoll 1.
        maxRoll = Math.abs(turnangle * maxspeed * roll);
        maxDriftRoll = Math.abs(turnangle * maxspeed * driftRoll);

        // load all the different kart meshes
        loadWheel();
        loadKart();
        loadAdds();
        loadDriver();
        loadScarredGhost();

        // setup the kart body texture
        String fName = "/Meshes/Kart/txt_karts_set.bmp";
        // The kart texture is loaded once for all karts and shared by every figure of this kart.
        // Any failure, such as a null figure, lands in the catch and is reported as a texture
        // error, skipping the remaining setTexture calls.
        try {
            if (kartTexture == null) {
                kartTexture = new Texture(fName, true);
            }

            kartFigure.setTexture(kartTexture);
            if (driver != 4) {
                fwFigure.setTexture(kartTexture);
                bwFigure.setTexture(kartTexture);
            }
            if (hasAddons) {
                addFigure.setTexture(kartTexture);
            }

        } catch (Exception e) {
            System.out.println("Error: unable to load kart texture: " + fName);
        }

        // Now the driver texture
        fName = "/Meshes/Character/txt_drivers_set.bmp";
        // The driver texture comes through SpriteLoader and is shared; the ghost figure shown
        // while scarred also uses it.
        try {
            if (driverTexture == null) {
                driverTexture = SpriteLoader.LoadSprite(fName);
            }

            if (driver != 4) {
                driverFigure.setTexture(driverTexture);
            }
            scaredFigure.setTexture(driverTexture);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error: unable to load kart texture: " + fName);
        }

        loadTireEffects();
        loadFlame();

        chasisRot.setx(0);
        chasisRot.sety(0);
        chasisRot.setz(0);

        lap = 1;

        droppedItem = ITEM_NONE;
        collectiblesToDrop = 0;

        maxCurrentJumpHeight = 0.0f;

        // Three sprites per group; the order here fixes the offsets 0, 3, 6, 9 and 12 that the
        // setEffect methods and render rely on.
        for (int i = 0; i < 15; i++) {
            effect[i] = new SimpleObject();

            vEffectPos[i] = new Vector3D();

            if (i < 3) {
                effect[i].init(ResourceManager.STAR, 8f, 8f, true, true);

            } else if (i < 6) {
                effect[i].init(ResourceManager.GHOST_ICON, 6f, 6f, true, true);

            } else if (i < 9) {
                effect[i].init(ResourceManager.CHERRY_ICON, 6f, 6f, true, true);

            } else if (i < 12) {
                effect[i].init(ResourceManager.SINGLE_GUMBALL, 6f, 6f, true, true);

            } else if (i < 15) {
                effect[i].init(ResourceManager.SINGLE_KATAMRI, 10f, 10f, true, true);

            }
        }

        shadow = new SimpleObject();

        // The shadow is twice the kart width and 1.5 times its length, both divided by
        // Track.mScale before SimpleObject.init.
        float sw = getWidth() * 2.0f / Track.mScale;
        float sh = getLength() * 1.5f / Track.mScale;

        // Shadow image by driver id: one for 4, one for 1 and 5, one for all others.
        if (driver == 4) {
            shadow.init(ResourceManager.GALAGA_SHADOW, sw, sh, false, false);
        } else if (driver == 1 || driver == 5) {
            shadow.init(ResourceManager.THIN_SHADOW, sw, sh, false, false);

        } else {
            shadow.init(ResourceManager.BIG_SHADOW, sw, sh, false, false);
        }
        shadowHeight = shadow.getHeight();
        shadowWidth = shadow.getWidth();

        setResistance();

        currentTrackSection = 0;
        // Random phase for manageIntro, in [0, 1).
        randomIntroStart = rand.nextFloat();
    }

    private void loadTireEffects() {
        // Three slots per wheel trail; setTransformations shifts them each call, so a puff stays
        // drawn for three calls.
        tireLeftoverLeftTrans = new Transform[3];
        tireLeftoverRightTrans = new Transform[3];

        //use bonus trackmarks
        tireLeftoverLeftTransBonus = new Transform[3];
        tireLeftoverRightTransBonus = new Transform[3];

        for (int i = 0; i < 3; i++) {
            tireLeftoverLeftTrans[i] = new Transform();
            tireLeftoverRightTrans[i] = new Transform();

            tireLeftoverLeftTransBonus[i] = new Transform();
            tireLeftoverRightTransBonus[i] = new Transform();
        }

        // Base scale for every puff before the random jitter.
        tireLeftoverScale = 8;
        tireLeftoverFrame = 0;
    }

    private void loadFlame() {
        flameTrans = new Transform();
        // Three driller slots shifted like the tire trails; render draws slot 0.
        drillerTrans=new Transform[3];
        for (int i=0;i<3;i++){
         drillerTrans[i] = new Transform();   
        }
        flameTrans1 = new Transform();
        flameTrans2 = new Transform();

    }

    /**
     * Add-on mesh name joins the driver's Stats.char_name (or "Ghost" for ids 6 and up) with
     * Stats.kart_adds[kart - 1], so kart ids with add-ons start at 1. A load failure prints and
     * leaves addFigure null.
     */
    private void loadAdds() {
        if (!hasAddons) {
            return;
        }
        String fName = "";
        if (driver < 6) {
            fName = "/Meshes/Kart/" + Stats.char_name[driver] + Stats.kart_adds[kart - 1] + ".mbac";
        } else {
            fName = "/Meshes/Kart/Ghost" + Stats.kart_adds[kart - 1] + ".mbac";
        }

        try {
            addFigure = new Figure(fName);
        } catch (Exception e) {
            System.out.println("Error: unable to load add-on mesh: " + fName);
        }
    }

    /**
     * Front and rear wheel meshes named from Stats.char_name; driver id 4 has none. Each load
     * fails on its own, printing and leaving its figure null.
     */
    private void loadWheel() {
        if (driver == 4) {
            return;
        }
        String fName = "/Meshes/Kart/" + Stats.char_name[driver] + "_fw" + ".mbac";
        try {
            fwFigure = new Figure(fName);
        } catch (Exception e) {
            System.out.println("Error: unable to load front wheel mesh: " + fName);
        }

        fName = "/Meshes/Kart/" + Stats.char_name[driver] + "_bw" + ".mbac";
        try {
            bwFigure = new Figure(fName);
        } catch (Exception e) {
            System.out.println("Error: unable to load rear wheel mesh: " + fName);
        }
    }

    // Loads the chassis mesh and takes the sizes, bounding box and bone positions of the kart
    // from the tables in Stats.
    private void loadKart() {
        Object[] buffers = new Object[3];

        // Six extents per driver from Stats.kartSizes: the two x bounds in 0 and 1, the top and
        // bottom y in 2 and 3, the two z ends in 4 and 5, as the box below uses them.
        float[] sizes = new float[6];
        String[] names = {"wheel1", "wheel2", "wheel3", "wheel4", "driver", "flame"};
        // One bone per name above, three floats each in Stats.kartBones: four wheels, the driver
        // and the flame.
        Vector3D[] bones = new Vector3D[6];

        boolean loaded = true;

        String fName = "/Meshes/Kart/" + Stats.char_name[driver] + "_ch" + ".mbac";
        try {
            kartFigure = new Figure(fName);
        } catch (Exception e) {
            System.out.println("Error: unable to load kart mesh: " + fName);
            loaded = false;
        }

        if (loaded) {

            for (int i = 0; i < 6; i++) {
                sizes[i] = Stats.kartSizes[driver][i];
            }

            // Each stored bone coordinate is multiplied by this factor. Example: a stored x of 100
            // becomes 9.1503.
            float boneScale = 0.091503f;
            for (int i = 0; i < 6; i++) {
                bones[i] = new Vector3D(Stats.kartBones[driver][(i * 3) + 0] * boneScale, Stats.kartBones[driver][(i * 3) + 1] * boneScale, Stats.kartBones[driver][(i * 3) + 2] * boneScale);
            }

            // Each size is the absolute span on its axis, so the order of a pair in Stats does not
            // matter. Example: y values 30 and -5 give a height of 35 plus half the wheel term.
            setHeight(Math.abs(sizes[2] - sizes[3]) + wheelSize / 2);
            setLength(Math.abs(sizes[4] - sizes[5]));
            setWidth(Math.abs(sizes[0] - sizes[1]));

            Vector3D[] bb = new Vector3D[8];
            for (int i = 0; i < 8; i++) {
                bb[i] = new Vector3D();
            }

            // Distance from the entity origin to the bottom of the kart, subtracted in
            // setTransformations.
            lowestPoint = sizes[3] + wheelSize / 2;

            // Corners 0 to 3 form the bottom face at sizes[3] minus half the wheel term, corners 4
            // to 7 the top face at sizes[2]; each face runs x0 and x1 at z4, then x1 and x0 at z5.
            bb[0].setx(sizes[0]);
            bb[0].sety(sizes[3] - wheelSize / 2);
            bb[0].setz(sizes[4]);
            bb[1].setx(sizes[1]);
            bb[1].sety(sizes[3] - wheelSize / 2);
            bb[1].setz(sizes[4]);
            bb[2].setx(sizes[1]);
            bb[2].sety(sizes[3] - wheelSize / 2);
            bb[2].setz(sizes[5]);
            bb[3].setx(sizes[0]);
            bb[3].sety(sizes[3] - wheelSize / 2);
            bb[3].setz(sizes[5]);

            bb[4].setx(sizes[0]);
            bb[4].sety(sizes[2]);
            bb[4].setz(sizes[4]);
            bb[5].setx(sizes[1]);
            bb[5].sety(sizes[2]);
            bb[5].setz(sizes[4]);
            bb[6].setx(sizes[1]);
            bb[6].sety(sizes[2]);
            bb[6].setz(sizes[5]);
            bb[7].setx(sizes[0]);
            bb[7].sety(sizes[2]);
            bb[7].setz(sizes[5]);

            setBoundingBox(bb);

            // wheel1 to wheel4 become front-left, front-right, back-left and back-right.
            wheelFLLoc = bones[0];
            wheelFRLoc = bones[1];

            wheelBLLoc = bones[2];
            wheelBRLoc = bones[3];
            driverLoc = bones[4];

            // For driver id 4 the seat bone moves: subtracting (0, -90, 50) raises it by 90 and
            // moves it 50 toward -z.
            if (driver == 4) {
                driverLoc.sub(new Vector3D(0.0f, -90f, 50f)); // <- this only works for ghosts....
            }
            
            // The driller anchor is driverLoc minus (0, 1, -20) scaled by Track.mScale: slightly
            // lower and toward +z.
            drillerLoc=new Vector3D();
            drillerLoc.set(driverLoc);
            Vector3D tempd=new Vector3D(0f, 1f, -20f);
            tempd.scalarMul(Track.mScale);
            drillerLoc.sub(tempd);

            bones[5] = null;
            if (bones[5] != null) {
                flameLoc = bones[5];
                flameLoc1 = new Vector3D();
                flameLoc1.set(bones[5]);
                Vector3D temp1 = new Vector3D(0f, 10f, -6f);
                temp1.scalarMul(Track.mScale);
                flameLoc1.sub(temp1);

                flameLoc2 = new Vector3D();
                flameLoc2.set(bones[5]);
                Vector3D temp2 = new Vector3D(0f, 10f, -9f);
                temp2.scalarMul(Track.mScale);
                flameLoc2.sub(temp2);

            } else {
                // Flame anchors are offset from the driver bone by 15 toward -x and 100 down, at
                // +110, +125 and +140 along z for the three flames.
                flameLoc = new Vector3D();
                flameLoc.set(driverLoc);
                flameLoc.sub(new Vector3D(15f, 100f, -110f));

                flameLoc1 = new Vector3D();
                flameLoc1.set(bones[4]);
                flameLoc1.sub(new Vector3D(15f, 100f, -125f));

                flameLoc2 = new Vector3D();
                flameLoc2.set(bones[4]);
                flameLoc2.sub(new Vector3D(15f, 100f, -140f));
            }

            // Turn base is the z distance between the right front and right rear wheels, the
            // wheelbase.
            setTurnBase(Math.abs(wheelFRLoc.getz() - wheelBRLoc.getz()));

        } else {
            System.out.println("There was an error in kart.");
        }
    }

    /**
     * Driver body mesh named from Stats.char_name; driver id 4 loads none, and render never draws
     * driverFigure for it.
     */
    private void loadDriver() {
        if (driver == 4) {
            return;
        }
        String fName = "/Meshes/Character/" + Stats.char_name[driver] + ".mbac";
        try {
            driverFigure = new Figure(fName);
        } catch (Exception e) {
            System.out.println("Error: unable to load driver mesh: " + fName);
        }
    }

    /**
     * Loads the shared ghost figure once; later karts reuse the loaded one.
     */
    private void loadScarredGhost() {
        String fName = "/Meshes/Character/Ghost.mbac";
        try {
            if (scaredFigure == null) {
                scaredFigure = new Figure(fName);
            }
        } catch (Exception e) {
            System.out.println("Error: unable to load scared ghost mesh: " + fName);
        }
    }

    /**
     * Static switch that affects every kart's update at once.
     */
    public static void beginIntro() {
        intro = true;
    }

    /**
     * Returns all karts to full updates with items, drift boost and speed cap.
     */
    public static void endIntro() {
        intro = false;
    }

    public int getCurrentDoor() {
        return currentDoor;
    }

    public void setCurrentDoor(int door) {
        currentDoor = door;
    }

    /**
     * Moves the kart at once, clears pending collisions and plays the 30-frame drop effect, which
     * startEffect accepts even over a running effect. teleportCounter restarts from zero.
     */
    public void teleport(Vector3D pos, Vector3D dir) {
        setPosition(pos);
        setDirection(dir);
        clearCollisions();
        startEffect(EFFECT_DROP, 30);

        if (isPlayer) {
            SoundManager.vibration(1200);
        }
        teleportCounter = 0.0f;
    }

    /**
     * Teleports in place to replay the drop effect, marks the kart eaten and puts it to sleep; in
     * game mode 3 update wakes it after 90 frames. Sleeping karts are skipped by
     * setTransformations, render and renderShadow.
     */
    public void eatGhost() {
        teleport(vPosition, vDirection);
        eaten = true;
        respawnTime = 0.0f;
        setSleep();
    }

    /**
     * Drops one collectible per unit of power, at most three. Power is the collision speed times
     * 0.6 in game mode 3 and times 0.25 otherwise, truncated. Example: speed 10 gives 2 drops
     * normally, and 6 capped to 3 in mode 3.
     */
    private void dropCollectibles() {
        int power;
        if (GameLogic.gameMode == 3) {
            power = (int) (getCollisionVelocity().length() * 0.6f);
        } else {
            power = (int) (getCollisionVelocity().length() * 0.25f);
        }

        for (int i = 0; i < power && i < 3; i++) {
            dropCollectible();
        }
    }

    /**
     * Braking also ends any boost, drift or item.
     */
    public void brakePush() {
        super.brakePush();
        endBoost();
    }

    // This recieves the results of the physics caused by a collision and applies what effects
    // need to be triggered in the game itself (dropping collectibles, starting jumps, vibration,...)
    public void triggerObjectCollision(
            Vector3D dist, Vector3D v, float myPower, float opPower, float myMod, float opMod, float opMass, boolean victim, boolean opscarred, boolean opinvulnerable, boolean opautopilot, boolean opkatamari) {

        // The parent applies the physics response; everything below only chooses game effects.
        super.triggerObjectCollision(dist, v, opMass, myPower, opPower, myMod, opMod);

        if (isPlayer) {

            // Camera shake and g-force tilt start only if not already running, so a second hit
            // does not restart them. Example: collision speed 5 gives 20 shake frames and a
            // g-force counter of 0.625.
            if (!RaceManager.vibrateCamera) {
                RaceManager.vibrateCamera = true;
                RaceManager.cameraFrameCounter = getCollisionVelocity().length() * 4;
            }

            if (!RaceManager.gForceCamera) {
                RaceManager.gForceCamera = true;
                RaceManager.gForceCameraFrameCounter = getCollisionVelocity().length() / 8;
                RaceManager.gForceCameraVector.set(getCollisionVelocity());
            }

            SoundManager.playSfx(8);
        }

        // Game mode 3: the player loses collectibles or a charge unless invincible or in fatality,
        // while an AI kart that is scarred and hit by an unscarred kart drops five collectibles
        // and is eaten.
        if (GameLogic.gameMode == 3) {

            if (isPlayer) {
                SoundManager.vibration(10);
                if (!isInvincible && !isFatality) {

                    // While isKatamari, a hit costs a charge instead of collectibles; the item
                    // clears at zero.
                    if (isKatamari) {
                        itemCounter--;

                        if (itemCounter == 0) {
                            currentItem = ITEM_NONE;
                        }

                    } else {
                        dropCollectibles();

                        // When myMod is 0 the player is thrown into a 20-frame jump and marked
                        // eaten, so update runs the respawn timer.
                        if (myMod == 0) {
                            startEffect(EFFECT_JUMP, 20);
                            eaten = true;

                            SoundManager.vibration(700);

                        } else {
                            SoundManager.vibration(100);
                        }

                    }
                }

            } else if (isScarred && !opscarred) {
                for (int i = 0; i < 5; ++i) {
                    dropCollectible();
                }

                eatGhost();
            }

        } else {

            // Other modes: every hit costs a charge while isKatamari; the branches below pick the
            // outcome from the opponent's state first, then from this kart's own.
            if (isPlayer) {
                SoundManager.vibration(10);
            }

            if (isKatamari) {
                itemCounter--;

                if (itemCounter == 0) {
                    currentItem = ITEM_NONE;
                }
            }

            // Hit by a kart with isKatamari: jump unless invincible.
            if (opkatamari) {
                if (!isInvincible) {
                    startEffect(EFFECT_JUMP, 20);
                    if (isPlayer) {
                        SoundManager.vibration(600);
                    }
                }

            } else if (opinvulnerable) {
                if (isInvincible) {
                    if (victim) {
                        dropCollectibles();

                        if (myMod == 0) {
                            startEffect(EFFECT_JUMP, 20);
                            if (isPlayer) {
                                SoundManager.vibration(600);
                            }
                        }
                    }

                } else if (isAutopilot) {
                    startEffect(EFFECT_JUMP, 20);
                    if (isPlayer) {
                        SoundManager.vibration(600);
                    }

                } else if (isScarred) {
                    startEffect(EFFECT_JUMP, 20);
                    if (isPlayer) {
                        SoundManager.vibration(600);
                    }

                } else {
                    startEffect(EFFECT_JUMP, 20);
                    if (isPlayer) {
                        SoundManager.vibration(600);
                    }
                }

            } else if (opautopilot) {
                if (!isInvincible) {
                    if (isAutopilot) {
                        if (victim) {
                            dropCollectibles();

                            if (myMod == 0) {
                                startEffect(EFFECT_JUMP, 20);
                                if (isPlayer) {
                                    SoundManager.vibration(600);
                                }
                            }
                        }

                    } else if (isScarred) {
                        startEffect(EFFECT_JUMP, 20);
                        if (isPlayer) {
                            SoundManager.vibration(600);
                        }

                    } else if (victim) {
                        dropCollectibles();

                        if (myMod == 0) {
                            startEffect(EFFECT_JUMP, 20);
                            if (isPlayer) {
                                SoundManager.vibration(600);
                            }
                        }
                    }
                }

            } else if (opscarred) {
                if (!isInvincible && !isAutopilot) {
                    if (isScarred) {
                        if (victim) {
                            dropCollectibles();

                            if (myMod == 0) {
                                startEffect(EFFECT_JUMP, 20);
                                if (isPlayer) {
                                    SoundManager.vibration(600);
                                }
                            }
                        }
                    }
                }

            } else if (!isInvincible && !isAutopilot) {
                if (isScarred) {
                    for (int i = 0; i < 5; ++i) {
                        dropCollectible();
                    }

                    startEffect(EFFECT_JUMP, 30);
                    if (isPlayer) {
                        SoundManager.vibration(700);
                    }

                } else if (victim) {
                    dropCollectibles();

                    if (myMod == 0) {
                        startEffect(EFFECT_JUMP, 20);
                        if (isPlayer) {
                            SoundManager.vibration(600);
                        }
                    }
                }
            }
        }
    }

    // calculates the intro movement of the kart (a sine wave along the Z axis)
    public void manageIntro(float frame) {
        // Uses currentFrame rather than the frame argument. Example: randomIntroStart 0.5 gives a
        // sway amplitude of 1 / 1.5, about 0.67.
        vIntroMovement.setz((float) mMath.sin(currentFrame + randomIntroStart) / (1 + randomIntroStart));
    }

    // called once per frame, the main update for each kart.
    public void update(float frame) {
        // Eaten handling runs only in game mode 3: AI karts animate the ghost icons for the first
        // 30 frames, and any kart wakes once respawnTime passes 90.
        if (GameLogic.gameMode == 3 && eaten) {
            respawnTime += frame;

            if (!isPlayer && respawnTime < 30) {
                setEffectEatenGhosts(respawnTime);
            }

            if (respawnTime > 90) {
                eaten = false;
                setAwake();
            }
        }

        // Physics advance first, so the camera, effects and speed cap below work on this frame's
        // motion.
        super.update(frame);
        currentFrame += frame;

        setCamera();

        // During the intro only effects run; items, drift boost, speed cap and collision modifiers
        // wait.
        if (intro) {
            setEffects(frame);
        } else {
            manageItems(frame);
            setEffects(frame);
            setDriftBoost(frame);
            setMaxSpeed();

            // While activateFatality holds, fatalityFrame is reset every frame, so manageItems
            // only counts it down once isScarred is true. Example: outside mode 3 it stays at 120
            // until then.
            if (activateFatality) {
                if (GameLogic.gameMode != 3) {
                    fatalityFrame = 120;

                } else {
                    fatalityFrame = 180;
                }

                if (isScarred) {
                    isFatality = true;
                    activateFatality = false;
                }
            }

            // Resistance is collectibleCounter / 10; 7 collectibles give 0.7.
            setVariableCollisionModifier(resistance);
            setTeleportCounter(frame);
        }

        // The outer test is true unless the handbrake is active or just released while vertical
        // speed is zero. Then grass starts only from a clean state with no other trail showing,
        // and smoke stops; otherwise every trail but smoke is switched off.
        if (((isHandbrakeActive() || isHandbrakeReleased()) && getAltitudeVelocity().length() == 0) == false) {
            if (showSmoke == false && showMud == false && isGrass == true && showGrass == false && showDust == false) {
                // Trail slots go back to identity whenever a new kind of trail starts.
                for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                    tireLeftoverLeftTrans[i].setIdentity();
                    tireLeftoverRightTrans[i].setIdentity();
                }

                showGrass = true;

            } else if (isGrass == false) {
                showGrass = false;
                showSmoke = false;
            } else {
                showSmoke = false;
            }
        } else {
            if (showSmoke == false) {
                for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                    tireLeftoverLeftTrans[i].setIdentity();
                    tireLeftoverRightTrans[i].setIdentity();
                }
            }

            showGrass = false;
            showMud = false;
            showDust = false;
            showSmoke = true;
        }

        // side keeps its value only for frames in which isBridgeCollision was set since the last
        // update; the flag is cleared here, so it must be set again every frame.
        if (isBridgeCollision == false) {
            side = 0;
        }

        if (isBridgeCollision == true) {
            isBridgeCollision = false;
        }
    }

    /**
     * For the player only, actualSpeed becomes the horizontal move of the last step, with y zeroed
     * on both ends; new vectors are made on each call.
     */
    public void setPhysicalConstraints(float frame) {
        super.setPhysicalConstraints(frame);

        // horizontal movement of the player during the last step
        if (isPlayer) {
            posNoY = new Vector3D(vPosition);
            posNoY.sety(0);
            oldPosNoY = new Vector3D(vOldPosition);
            oldPosNoY.sety(0);

            actualSpeed = Vector3D.sub(posNoY, oldPosNoY);
        }
    }

    // Places and scales the shadow at the kart position moved by the sun vector
    public void updateShadow() {
        // kart's shadow scaling:
        float scale = 1.0f + (float) mMath.ln(1.0f + Math.max(0, getPosition().gety() - getGroundLevel() - getHeight() / 3) / 350f) + chasisOscillation / 10f;
        // The scale above grows with height: 1 + ln(1 + max(0, y - ground - height / 3) / 350) +
        // bob / 10. Example: 350 units of extra height give about 1.69.
        float loc_roll;
        float loc_maxRoll;

        // While the handbrake is active the drift roll and its limit apply, otherwise the normal
        // ones.
        if (isHandbrakeActive()) {
            loc_roll = driftRoll;
            loc_maxRoll = maxDriftRoll;
        } else {
            loc_roll = roll;
            loc_maxRoll = maxRoll;
        }

        // Negative roll factor: the shadow narrows as the chassis rolls, down to width / 1.33 at
        // the roll limit.
        if (loc_roll < 0) {
            shadow.setSize(shadowWidth * scale / (1 + Math.abs(chasisRot.getz()) / loc_maxRoll * 0.33f), shadowHeight * scale);

        } else {
            shadow.setSize(shadowWidth * scale, shadowHeight * scale);
        }

        Vector3D sunMove = Vector3D.add(sun, getPosition());
        // Positive roll factor: the shadow slides sideways along direction × up by 0.05 times the
        // chassis roll, since the two negations cancel.
        if (loc_roll > 0) {
            Vector3D pos = new Vector3D(sunMove);
            Vector3D move = Vector3D.crossProduct(getDirection(), new Vector3D(0, 1, 0));
            move.scalarMul(-chasisRot.getz() * -0.05f);
            pos.add(move);
            shadow.setPosition(pos);

        } else {
            shadow.setPosition(sunMove);
        }
        // The shadow's ground level is the kart's ground minus the shadow's height plus 10.
        shadow.setGroundLevel(getGroundLevel() - shadow.getHeight() + 10f);
        shadow.setDirection(new Vector3D(0, 1, 0));

        Vector3D rot = new Vector3D(getMovementPlaneRotation());
        // Yaw follows the kart with a 90-degree offset; pitch and roll come from the movement
        // plane.
        rot.sety(getEntityRotation().gety() - 90);

        shadow.setPlaneRotation(rot);
        shadow.update();
    }

    /**
     * Scratch vectors for setCamera, reused each call instead of allocating.
     */
    Vector3D sc_oldCamera = new Vector3D();
    Vector3D sc_newCamera = new Vector3D();
    Vector3D sc_vel = new Vector3D();
    Vector3D sc_sub = new Vector3D();
    Vector3D sc_modvec = new Vector3D();
    Vector3D sc_modvec2 = new Vector3D();

    // Allows smooth "trailing" camera positions.
    private void setCamera() {
        // Target direction: engine velocity (flipped when not going forward) plus drift velocity,
        // or vDirection when not going forward or when that sum has zero length.
        sc_oldCamera.set(vCameraVector);

        sc_vel.set(getEngineVelocity());

        if (getForwardBackward() <= 0) {
            sc_vel.reverse();
        }

        sc_vel.add(getDriftVelocity());

        if (getForwardBackward() > 0 && sc_vel.length() > 0) {
            sc_newCamera.set(sc_vel);

        } else {
            sc_newCamera.set(vDirection);

        }
        // Scaled to CAMERA_POSITION_Y, then one unit of up removed and renormalised, which tips
        // the direction downward; a larger CAMERA_POSITION_Y gives a flatter tilt.
        sc_newCamera.normalize();
        sc_newCamera.scalarMul(MainCanvas.CAMERA_POSITION_Y);

        sc_sub.set(0f, 1f, 0f);
        sc_newCamera.sub(sc_sub);
        sc_newCamera.normalize();

        // sc_modvec is the movement-plane normal minus straight up; its length sets a vertical
        // correction that is positive when sc_vel.isFdir(sc_modvec) is false, and otherwise
        // negative, deepened by vertical speed, or during a jump drift by downward speed only.
        sc_modvec.set(getMovementPlaneNormal());
        sc_modvec.sub(sc_sub);
        sc_modvec2.set(sc_sub);

        if (sc_vel.isFdir(sc_modvec) == false) {
            sc_modvec2.scalarMul(sc_modvec.length());

        } else if (getIsJumpDrift() == false) {
            sc_modvec2.scalarMul(-sc_modvec.length() - getAltitudeVelocity().length() / (20f * Track.mScale));

        } else {
            sc_modvec2.scalarMul(-sc_modvec.length() + Math.min(0, getAltitudeVelocity().gety()) / (30f * Track.mScale));

        }
        sc_newCamera.add(sc_modvec2);
        sc_newCamera.normalize();

        // Adds the new target, passed through Vector3D.scalarDiv with 2, to the previous vector
        // and renormalises, so the stored vector trails the target over several frames.
        vCameraVector.set(sc_oldCamera);
        vCameraVector.add(Vector3D.scalarDiv(2, sc_newCamera));

        vCameraVector.normalize();
    }

    // Counts down the timers of the items in use and ends the expired ones.
    private void manageItems(float frame) {
        // A random pick shows its item after 30 frames; until then useItem ignores it.
        if (currentItem == ITEM_RANDOM) {
            randomFrame -= frame;

            if (randomFrame <= 0) {
                currentItem = tempItem;
                tempItem = ITEM_NONE;
            }
        }

        // Timed states count down by the frame step and end through their end methods once at or
        // below zero.
        if (isBoosted) {
            boostFrame -= frame;

            if (boostFrame <= 0) {
                endBoost();
            }
        }

        if (isSlowed) {
            slowedFrame -= frame;

            if (slowedFrame <= 0) {
                endSlowed();
            }
        }

        if (isFatality) {
            fatalityFrame -= frame;

            if (fatalityFrame <= 0) {
                endFatality();
            }
        }

        if (isTrapSet) {
            trapSetFrame -= frame;

            if (trapSetFrame <= 0) {
                endTrapSet();
            }
        }

        if (isInvincible) {
            invincibilityFrame -= frame;

            if (invincibilityFrame <= 0) {
                endInvincibility();
            }
        }

        if (isAutopilot) {
            autopilotFrame -= frame;

            if (autopilotFrame <= 0) {
                endAutopilot();
            }
        }
        // isKatamari ends only when its charges run out; katamariFrame only drives the orbit
        // animation.
        if (isKatamari) {
            katamariFrame -= frame;
            if (itemCounter == 0) {
                endKatamari();
            }
        }
      
         // isTrap likewise lasts until itemCounter is 0.
         if (isTrap) {
              if (itemCounter == 0) {
              endTrap();
            }
         }
    }

    // A drift held long enough gives a boost when the handbrake is released properly.
    private void setDriftBoost(float frame) {
        // The timer counts drift frames. On a proper release after more than 17 frames the boost
        // lasts (timer - 17) × 1.4 frames; 27 frames give 14. Any other release just clears the
        // timer.
        if (isHandbrakeActive()) {
            driftBoostTimer += frame;

        } else {
            if (isHandbrakeProperlyEnded()) {
                if (driftBoostTimer > 17) {
                    driftBoostDuration = (driftBoostTimer - 17) * 1.4f;
                    driftBoostCounter++;
                    startBoost(driftBoostDuration);
                    // Re-arms the one-time drift sound played by render.
                    driftSfx = false;
                }
                driftBoostTimer = 0;

            } else {
                driftBoostTimer = 0;

            }
        }

        // driftBoostDuration counts down on its own; when it passes zero it calls endBoost, which
        // also ends an item boost still running.
        if (driftBoostDuration > 0) {
            driftBoostDuration -= frame;

        } else if (driftBoostDuration != 0) {
            driftBoostDuration = 0;
            endBoost();

        }
    }

    public int getDrfitBoostCounter() {
        return driftBoostCounter;
    }

    /**
     * Recomputes the speed cap each frame from the nominal max speed and every active multiplier,
     * then applies track penalties. Example: nominal 20 with boost 1.4 and the rest at 1 gives 28,
     * 23.8 while turning, 11.9 if also scarred.
     */
    private void setMaxSpeed() {

        speedup = collectibleCounter;
        if (speedup > 10) {
            speedup = 10;
        }

        colectibleMultplier = Stats.colectibleSpeedup[speedup];

        float ms = getNominalMaxSpeed() * boostMultiplier
                * colectibleMultplier
                * invisibleHelperBoost
                * autopilotMultiplier
                * invincibilityBoost;

        if (getCurrentTurnAngle().gety() != 0) {
            ms *= 0.85f;
        }

        if (isScarred) {
            ms *= 0.5f;
        }

       // AI karts in game mode 3 get 1.4 times the cap.
       if(GameLogic.gameMode == 3 && !isPlayer)
        	ms *= 1.4f;

        setCurrentMaxSpeed(ms);

        // Outside border (unless slowed) stops the kart; inside track only clears isGrass. Inner
        // border, or any section while slowed, halves the cap unless boosted or invincible and
        // sets isGrass for the grass trail.
        if (currentTrackSection != INNER_BORDER_TRACK && isSlowed == false) {
            if (currentTrackSection == OUTSIDE_BORDER_TRACK) {
                canMove = false;
                isGrass = false;
                stopKart(2);

            } else {
                isGrass = false;
            }

        } else {
            if (isBoosted == false && isInvincible == false) {
                setCurrentMaxSpeed(ms / 2f);
            }

            canMove = true;
            isGrass = true;
        }
    }

    /**
     * Recomputed whenever collectibleCounter changes; 12 collectibles give 1.2.
     */
    private void setResistance() {
        resistance = collectibleCounter / 10f;
    }

    /**
     * Set once the falling flip in setEffectJump has taken its second branch; cleared when the
     * jump effect ends.
     */
    private boolean angleDone = false;

    /**
     * Runs the active timed effect, moves the orbit sprites of active states, then derives chassis
     * bob, pitch, roll, wheel spin and steering from the physics state.
     */
    private void setEffects(float frame) {
        switch (currentEffect) {
            case EFFECT_JUMP:
                setEffectJump(frame);
                break;

            case EFFECT_SKID:
                setEffectSkid(frame);
                break;

            case EFFECT_BLINK:
                setEffectBlink(frame);
                break;

            // Collisions are cleared on every frame of a drop.
            case EFFECT_DROP:
                clearCollisions();
                setEffectDrop(frame);
                break;
        }

        // The orbit helpers get the remaining state timer as their phase, not the frame step.
        if (isFatality) {
            setEffectGhosts(fatalityFrame);
        }

        if (isBoosted) {
            setEffectBoost(boostFrame);
        }
        if (isSlowed) {
            setEffectSlowed(slowedFrame);
        }
        if (isAutopilot) {
            setEffectAutopilot(autopilotFrame);
        }
        if (isInvincible) {
            setEffectStars(invincibilityFrame);
        }

        if (isKatamari) {
            setEffectKatamari(katamariFrame);
        }
        if (isVibrating) {
            setEffectVibrate(frame);
        }

        // Bob amplitude grows with engine speed up to 7, divided by 45, so it stays under about
        // 0.16.
        chasisOscillation = (float) mMath.sin(currentFrame) * Math.min(7, getEngineVelocity().length()) / 45f;

        // Pitch moves half-way toward minus twice the engine acceleration each frame.
        chasisRot.setx((chasisRot.getx() - getEngineAcceleration() * 2) / 2f);

        float loc_roll;

        if (isHandbrakeActive()) {
            loc_roll = driftRoll;

        } else {
            loc_roll = roll;
        }

        // Roll eases the same way toward minus turn angle × speed × roll factor; autopilot holds
        // it at 0.
        if (!isAutopilot) {
            chasisRot.setz((chasisRot.getz() - getCurrentTurnAngle().gety() * getVelocity().length() * loc_roll) / 2f);

        } else {
            chasisRot.setz(0);

        }

        // Spin direction flips with driving direction; the amount is 9 × engine speed × frame
        // step.
        if (getForwardBackward() == -1) {
            wheelRot += 9 * getEngineVelocity().length() * frame;

        } else {
            wheelRot -= 9 * getEngineVelocity().length() * frame;

        }

        if (getForwardBackward() == -1) {
            wheelTurn = -getCurrentTurnAngle().gety() * 12.5f;

        } else {
            wheelTurn = getCurrentTurnAngle().gety() * 12.5f;

        }
    }
    /**
     * Scratch vectors: st_pos is set in the first block and reused by every later block, so that
     * block must stay first.
     */
    Vector3D st_pos = new Vector3D();
    Vector3D st_pos1 = new Vector3D();

    // Calculate all the Transforms the entities need (rotation of meshes, etc).
    public void setTransformations() {
        // Sleeping karts keep their last transforms.
        if (!sleeping) {
        } else {
            return;
        }

        try {

            st_pos.set(getPosition());

            // Midpoint between the current and previous positions, the base of the extra tire
            // puffs.
            st_pos1.set(Vector3D.scalarMul(0.5f, Vector3D.add(st_pos, vOldPosition)));

            // Chassis: translate to the position plus bob minus lowestPoint, then pitch, roll and
            // yaw. Each angle sums the movement plane, effect, entity and chassis parts, and the
            // order of the post-rotations fixes how they combine on the mesh.
            kartTrans.setIdentity();
            kartTrans.postTranslate(st_pos.getx(), st_pos.gety() + chasisOscillation - lowestPoint, st_pos.getz());

            kartTrans.postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx() + chasisRot.getx(), 1, 0, 0);
            kartTrans.postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz() + chasisRot.getz(), 0, 0, 1);

            kartTrans.postRotate(vEffectRotation.gety() + getEntityRotation().gety() + chasisRot.gety(), 0, 1, 0);

        } catch (Exception e) {
            System.out.println(e + " in Kart");
        }

        try {
            // The driver gets 0.6 of the bob and no chassis pitch; it is placed at driverLoc in
            // the rotated frame and then rolls with the chassis about its own seat.
            driverTrans.setIdentity();
            driverTrans.postTranslate(st_pos.getx(), st_pos.gety() + chasisOscillation * 0.6f - lowestPoint, st_pos.getz());

            driverTrans.postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
            driverTrans.postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);

            driverTrans.postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
            driverTrans.postTranslate(driverLoc.getx(), driverLoc.gety(), driverLoc.getz());

            driverTrans.postRotate(chasisRot.getz(), 0, 0, 1);

        } catch (Exception e) {
            System.out.println(e + " in Driver");
        }

        try {
            // Wheels share one base without bob; each is moved to its bone, front wheels steer
            // about y, all roll with the chassis and then spin about x, so the spin axis follows
            // the steering.
            wheelFRTrans.setIdentity();
            wheelFRTrans.postTranslate(st_pos.getx(), st_pos.gety() - lowestPoint, st_pos.getz());

            wheelFRTrans.postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
            wheelFRTrans.postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
            wheelFRTrans.postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);

            wheelBLTrans.set(wheelFRTrans);
            wheelFLTrans.set(wheelFRTrans);
            wheelBRTrans.set(wheelFRTrans);

            wheelFRTrans.postTranslate(wheelFRLoc.getx(), wheelFRLoc.gety(), wheelFRLoc.getz());
            wheelBLTrans.postTranslate(wheelBLLoc.getx(), wheelBLLoc.gety(), wheelBLLoc.getz());
            wheelFLTrans.postTranslate(wheelFLLoc.getx(), wheelFLLoc.gety(), wheelFLLoc.getz());
            wheelBRTrans.postTranslate(wheelBRLoc.getx(), wheelBRLoc.gety(), wheelBRLoc.getz());

            wheelFRTrans.postRotate(wheelTurn, 0, 1, 0);
            wheelFLTrans.postRotate(wheelTurn, 0, 1, 0);

            wheelFRTrans.postRotate(chasisRot.getz(), 0, 0, 1);
            wheelFLTrans.postRotate(chasisRot.getz(), 0, 0, 1);
            wheelBLTrans.postRotate(chasisRot.getz(), 0, 0, 1);
            wheelBRTrans.postRotate(chasisRot.getz(), 0, 0, 1);

            wheelFRTrans.postRotate(wheelRot, 1, 0, 0);
            wheelFLTrans.postRotate(wheelRot, 1, 0, 0);
            wheelBLTrans.postRotate(wheelRot, 1, 0, 0);
            wheelBRTrans.postRotate(wheelRot, 1, 0, 0);

        } catch (Exception e) {
            System.out.println(e + " in Wheels");
        }

        // Flames for boost or invincibility: same base, moved to each anchor, x and y scaled with
        // a random 0.9 to 1.0 factor, z left at 1.
        if (isBoosted || isInvincible) {

            try {

                flameTrans.setIdentity();
                flameTrans.postTranslate(st_pos.getx(), st_pos.gety(), st_pos.getz());

                flameTrans.postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
                flameTrans.postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
                flameTrans.postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
                flameTrans.postTranslate(flameLoc.getx(), flameLoc.gety(), flameLoc.getz());

                float s = 0.9f + rand.nextFloat() / 10f;
                flameTrans.postScale(flameScale * s, flameScale * s, 1);

                // Each flame counter advances once per call and wraps at 4.
                flameFrame = (flameFrame + 1) % flame.length;

            } catch (Exception e) {
                System.out.println(e + " in Flame");
            }

            try {
                flameTrans1.setIdentity();
                flameTrans1.postTranslate(st_pos.getx(), st_pos.gety(), st_pos.getz());

                flameTrans1.postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
                flameTrans1.postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
                flameTrans1.postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
                flameTrans1.postTranslate(flameLoc1.getx(), flameLoc1.gety(), flameLoc1.getz());

                float s = 0.9f + rand.nextFloat() / 10f;
                flameTrans1.postScale(flameScale1 * s, flameScale1 * s, 1);

                flameFrame1 = (flameFrame1 + 1) % flame1.length;

            } catch (Exception e) {
                System.out.println(e + " in Flame");
            }

            try {
                flameTrans2.setIdentity();
                flameTrans2.postTranslate(st_pos.getx(), st_pos.gety(), st_pos.getz());

                flameTrans2.postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
                flameTrans2.postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
                flameTrans2.postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
                flameTrans2.postTranslate(flameLoc2.getx(), flameLoc2.gety(), flameLoc2.getz());

                float s = 0.9f + rand.nextFloat() / 10f;
                flameTrans2.postScale(flameScale2 * s, flameScale2 * s, 1);

                flameFrame2 = (flameFrame2 + 1) % flame2.length;

            } catch (Exception e) {
                System.out.println(e + " in Flame");
            }
        }

        // Trail update: shift the slots back by one (2 from 1, 1 from 0), then rebuild slot 0 at
        // the rear wheel bones.
        if (showSmoke || showMud || showGrass || showDust) {
            try {
                for (int i = tireLeftoverLeftTrans.length - 1; i > 0; i--) {
                    tireLeftoverLeftTrans[i].set(tireLeftoverLeftTrans[i - 1]);
                    tireLeftoverRightTrans[i].set(tireLeftoverRightTrans[i - 1]);

                    tireLeftoverLeftTransBonus[i].set(tireLeftoverLeftTransBonus[i - 1]);
                    tireLeftoverRightTransBonus[i].set(tireLeftoverRightTransBonus[i - 1]);
                }

                tireLeftoverLeftTrans[0].setIdentity();
                tireLeftoverLeftTrans[0].postTranslate(st_pos.getx(), st_pos.gety() - lowestPoint, st_pos.getz());
                tireLeftoverLeftTrans[0].postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
                tireLeftoverLeftTrans[0].postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
                tireLeftoverLeftTrans[0].postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
                tireLeftoverRightTrans[0].set(tireLeftoverLeftTrans[0]);

                tireLeftoverLeftTrans[0].postTranslate(wheelBLLoc.getx(), wheelBLLoc.gety(), wheelBLLoc.getz());
                tireLeftoverRightTrans[0].postTranslate(wheelBRLoc.getx(), wheelBRLoc.gety(), wheelBRLoc.getz());

                // Random 0 to 1 jitter in x and y, and a z offset of three quarters of the wheel
                // term.
                tireLeftoverLeftTrans[0].postTranslate(rand.nextFloat(), rand.nextFloat(), wheelSize * 0.75f);
                tireLeftoverRightTrans[0].postTranslate(rand.nextFloat(), rand.nextFloat(), wheelSize * 0.75f);

                float s = 0.9f + rand.nextFloat() / 10f;
                tireLeftoverLeftTrans[0].postScale(tireLeftoverScale * s, tireLeftoverScale * s, 1);

                s = 0.9f + rand.nextFloat() / 10f;
                tireLeftoverRightTrans[0].postScale(tireLeftoverScale * s, tireLeftoverScale * s, 1);

                tireLeftoverLeftTransBonus[0].setIdentity();
                // Bonus puffs start from the midpoint position minus the direction in x and z.
                tireLeftoverLeftTransBonus[0].postTranslate(st_pos1.getx() - vDirection.getx(), st_pos1.gety() - lowestPoint, st_pos1.getz() - vDirection.getz());
                tireLeftoverLeftTransBonus[0].postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
                tireLeftoverLeftTransBonus[0].postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
                tireLeftoverLeftTransBonus[0].postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
                tireLeftoverRightTransBonus[0].set(tireLeftoverLeftTransBonus[0]);

                tireLeftoverLeftTransBonus[0].postTranslate(wheelBLLoc.getx(), wheelBLLoc.gety(), wheelBLLoc.getz());
                tireLeftoverRightTransBonus[0].postTranslate(wheelBRLoc.getx(), wheelBRLoc.gety(), wheelBRLoc.getz());

                tireLeftoverLeftTransBonus[0].postTranslate(rand.nextFloat(), rand.nextFloat(), wheelSize * 0.75f);
                tireLeftoverRightTransBonus[0].postTranslate(rand.nextFloat(), rand.nextFloat(), wheelSize * 0.75f);

                s = 0.9f + rand.nextFloat() / 10f;
                tireLeftoverLeftTransBonus[0].postScale(tireLeftoverScale * s, tireLeftoverScale * s, 1);

                s = 0.9f + rand.nextFloat() / 10f;
                tireLeftoverRightTransBonus[0].postScale(tireLeftoverScale * s, tireLeftoverScale * s, 1);

            } catch (Exception e) {
                System.out.println(e + " in Smoke");
            }
        }
        
          // Driller slots shift the same way; slot 0 sits at drillerLoc with drillerScale in x and
          // y.
          if (isTrap) {
            try {
                 for (int i = drillerTrans.length - 1; i > 0; i--) {
                     drillerTrans[i].set(drillerTrans[i - 1]);
                
                 }

                 drillerTrans[0].setIdentity();
                 drillerTrans[0].postTranslate(st_pos.getx(), st_pos.gety(), st_pos.getz());
                 drillerTrans[0].postRotate(getMovementPlaneRotation().getx() + vEffectRotation.getx() + getEntityRotation().getx(), 1, 0, 0);
                 drillerTrans[0].postRotate(getMovementPlaneRotation().getz() + vEffectRotation.getz() + getEntityRotation().getz(), 0, 0, 1);
                 drillerTrans[0].postRotate(vEffectRotation.gety() + getEntityRotation().gety(), 0, 1, 0);
                 drillerTrans[0].postTranslate(drillerLoc.getx(), drillerLoc.gety() , drillerLoc.getz());
                 drillerTrans[0].postScale(drillerScale,drillerScale,1);
                
            } catch (Exception e) {
                System.out.println(e + " in driller");
            }
        }
        
    }

    // Rendering of Shadows
    public void renderShadow(Graphics3D g3d) {
        // Driver id 4 loses its shadow while scarred; sleeping karts draw none.
        if (!sleeping) {
            if (driver != 4) {
                shadow.render(g3d);

            } else {
                if (!isScarred) {
                    shadow.render(g3d);
                }
            }
        }
    }

    /**
     * Same rules as renderShadow(Graphics3D), passing the layout and camera transform on to the
     * shadow.
     */
    public void renderShadow(Graphics3D g3d, FigureLayout layout, AffineTrans camTrans) {
        if (!sleeping) {
            if (driver != 4) {
                shadow.render(g3d, layout, camTrans);

            } else {
                if (!isScarred) {
                    shadow.render(g3d, layout, camTrans);
                }
            }
        }
    }
    /**
     * Fixed-point copies of each part's transform, refilled by copyMatrix on every render.
     */
    private AffineTrans kartTransform = new AffineTrans();

    private AffineTrans driverTransform = new AffineTrans();

    private AffineTrans flWheelTransform = new AffineTrans();

    private AffineTrans frWheelTransform = new AffineTrans();

    private AffineTrans blWheelTransform = new AffineTrans();

    private AffineTrans brWheelTransform = new AffineTrans();

    /**
     * Static scratch for copyMatrix, shared by every kart; its contents hold only until the next
     * call.
     */
    private static float[] m = new float[16];

    /**
     * Copies the top three rows of a float Transform into a micro3d AffineTrans. Rotation and
     * scale entries are multiplied by 4096, the library's fixed-point 1.0, and truncated;
     * translations m[3], m[7] and m[11] are only truncated. Example: 0.5 becomes 2048 and a
     * translation of 12.7 becomes 12. The bottom row is dropped.
     */
    public static void copyMatrix(Transform src, AffineTrans dest) {
        float mul = 4096.0f;

        src.get(m);
        dest.setIdentity();

        dest.m00 = (int) (m[0] * mul);
        dest.m01 = (int) (m[1] * mul);
        dest.m02 = (int) (m[2] * mul);
        dest.m03 = (int) m[3];

        dest.m10 = (int) (m[4] * mul);
        dest.m11 = (int) (m[5] * mul);
        dest.m12 = (int) (m[6] * mul);
        dest.m13 = (int) m[7];

        dest.m20 = (int) (m[8] * mul);
        dest.m21 = (int) (m[9] * mul);
        dest.m22 = (int) (m[10] * mul);
        dest.m23 = (int) m[11];
    }

    /**
     * Scratch AffineTrans reused for every sprite drawn in render.
     */
    private AffineTrans trans = new AffineTrans();
    /**
     * Lets the drift sound play once per drift; setDriftBoost clears it when the boost is awarded.
     */
    private boolean driftSfx = false;

    // Renders the tire effects, the flames, the kart parts and the item effects.
    // Each part's transform is multiplied onto the camera transform before it is drawn.
    public void render(Graphics3D g3d) {
        // Sleeping karts draw nothing, not even orbit sprites.
        if (!sleeping) {
        } else {
            return;
        }

        // During EFFECT_BLINK the kart, trails and flames are hidden on frames where the game's
        // blink flag is set; the orbit sprites below still draw.
        if (!(currentEffect == EFFECT_BLINK && MainCanvas.m_GameFrame.currentGame.blink)) {
        	// Trails, flames and the driller are skipped while reversing.
        	if(!(getForwardBackward() == -1)) {	
        	if (getVelocity().length() > 0) {

                if (showSmoke) {
                    // After more than 17 drift frames, the same threshold setDriftBoost uses,
                    // boost smoke replaces smoke and the player hears the drift sound once.
                    if (driftBoostTimer > 17) {
                        if (isPlayer && driftSfx == false) {
                            SoundManager.playSfx(10);
                            driftSfx = true;
                        }

                        // Each of the three slots draws four puffs, left, right and the two
                        // midpoint puffs, each with a random frame.
                        for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                            tireLeftoverFrame = rand.nextInt(boostsmoke.length);

                            copyMatrix(tireLeftoverLeftTrans[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            boostsmoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                            tireLeftoverFrame = rand.nextInt(boostsmoke.length);

                            copyMatrix(tireLeftoverRightTrans[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            boostsmoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                            tireLeftoverFrame = rand.nextInt(boostsmoke.length);

                            copyMatrix(tireLeftoverLeftTransBonus[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            boostsmoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                            tireLeftoverFrame = rand.nextInt(boostsmoke.length);

                            copyMatrix(tireLeftoverRightTransBonus[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            boostsmoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);
                        }

                    } else {
                        for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                            tireLeftoverFrame = rand.nextInt(smoke.length);

                            copyMatrix(tireLeftoverLeftTrans[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            smoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                            tireLeftoverFrame = rand.nextInt(smoke.length);

                            copyMatrix(tireLeftoverRightTrans[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            smoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                            tireLeftoverFrame = rand.nextInt(smoke.length);

                            copyMatrix(tireLeftoverLeftTransBonus[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            smoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                            tireLeftoverFrame = rand.nextInt(smoke.length);

                            copyMatrix(tireLeftoverRightTransBonus[i], trans);
                            RaceManager.viewTransform.set(RaceManager.cameraTransform);
                            RaceManager.viewTransform.mul(trans);

                            smoke[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);
                        }
                    }
                }

                if (showMud) {
                    for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                        tireLeftoverFrame = rand.nextInt(mud.length);

                        copyMatrix(tireLeftoverLeftTrans[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        mud[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                        tireLeftoverFrame = rand.nextInt(mud.length);

                        copyMatrix(tireLeftoverRightTrans[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        mud[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                        tireLeftoverFrame = rand.nextInt(mud.length);

                        copyMatrix(tireLeftoverLeftTransBonus[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        mud[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                        tireLeftoverFrame = rand.nextInt(mud.length);

                        copyMatrix(tireLeftoverRightTransBonus[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        mud[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);
                    }
                }
                if (showDust) {
                    for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                        tireLeftoverFrame = rand.nextInt(dust.length);

                        copyMatrix(tireLeftoverLeftTrans[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        dust[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                        tireLeftoverFrame = rand.nextInt(dust.length);

                        copyMatrix(tireLeftoverRightTrans[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        dust[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                        tireLeftoverFrame = rand.nextInt(dust.length);

                        copyMatrix(tireLeftoverLeftTransBonus[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        dust[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                        tireLeftoverFrame = rand.nextInt(dust.length);

                        copyMatrix(tireLeftoverRightTransBonus[i], trans);
                        RaceManager.viewTransform.set(RaceManager.cameraTransform);
                        RaceManager.viewTransform.mul(trans);

                        dust[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);
                    }
                }
            }

            // Grass needs a speed above 2.
            if (getVelocity().length() > 2 && showGrass) {
                for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                    tireLeftoverFrame = rand.nextInt(grass.length);

                    copyMatrix(tireLeftoverLeftTrans[i], trans);
                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(trans);

                    grass[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                    tireLeftoverFrame = rand.nextInt(grass.length);

                    copyMatrix(tireLeftoverRightTrans[i], trans);
                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(trans);

                    grass[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                    tireLeftoverFrame = rand.nextInt(grass.length);

                    copyMatrix(tireLeftoverLeftTransBonus[i], trans);
                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(trans);

                    grass[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                    tireLeftoverFrame = rand.nextInt(grass.length);

                    copyMatrix(tireLeftoverRightTransBonus[i], trans);
                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(trans);

                    grass[tireLeftoverFrame].render(g3d, RaceManager.layout, RaceManager.effect);
                }
            }

            if (isBoosted || isInvincible) {

                copyMatrix(flameTrans, trans);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(trans);

                flame[flameFrame].render(g3d, RaceManager.layout, RaceManager.effect);

                copyMatrix(flameTrans1, trans);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(trans);

                flame1[flameFrame1].render(g3d, RaceManager.layout, RaceManager.effect);

                copyMatrix(flameTrans2, trans);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(trans);

                flame2[flameFrame2].render(g3d, RaceManager.layout, RaceManager.effect);
            }
              // Only the newest driller slot is drawn.
              if(isTrap){
         
                    copyMatrix(drillerTrans [0], trans);
                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(trans);
                    driller.render(g3d, RaceManager.layout, RaceManager.effect);
                
            }
        	}

            // Normal karts draw the chassis, add-ons with the chassis transform still in place,
            // both front wheels from fwFigure, both rear ones from bwFigure, then the driver or,
            // while scarred, the ghost figure.
            if (driver != 4) {

                copyMatrix(kartTrans, kartTransform);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(kartTransform);
                g3d.renderFigure(kartFigure, 0, 0, RaceManager.layout, kartEffect);

                if (hasAddons) {
                    g3d.renderFigure(addFigure, 0, 0, RaceManager.layout, kartEffect);
                }

                copyMatrix(wheelFLTrans, flWheelTransform);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(flWheelTransform);
                g3d.renderFigure(fwFigure, 0, 0, RaceManager.layout, kartEffect);

                copyMatrix(wheelFRTrans, frWheelTransform);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(frWheelTransform);
                g3d.renderFigure(fwFigure, 0, 0, RaceManager.layout, kartEffect);

                copyMatrix(wheelBLTrans, blWheelTransform);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(blWheelTransform);
                g3d.renderFigure(bwFigure, 0, 0, RaceManager.layout, kartEffect);

                copyMatrix(wheelBRTrans, brWheelTransform);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(brWheelTransform);
                g3d.renderFigure(bwFigure, 0, 0, RaceManager.layout, kartEffect);

                copyMatrix(driverTrans, driverTransform);

                RaceManager.viewTransform.set(RaceManager.cameraTransform);
                RaceManager.viewTransform.mul(driverTransform);
                if (isScarred) {
                    g3d.renderFigure(scaredFigure, 0, 0, RaceManager.layout, kartEffect);
                } else {
                    g3d.renderFigure(driverFigure, 0, 0, RaceManager.layout, kartEffect);
                }

                // Leaves the plain camera transform in place for whatever draws next.
                RaceManager.viewTransform.set(RaceManager.cameraTransform);

            } else {
                // Driver id 4 shows only the ghost figure while scarred, otherwise the chassis and
                // add-ons.
                if (isScarred) {
                    copyMatrix(driverTrans, driverTransform);

                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(driverTransform);
                    g3d.renderFigure(scaredFigure, 0, 0, RaceManager.layout, kartEffect);

                } else {
                    copyMatrix(kartTrans, kartTransform);

                    RaceManager.viewTransform.set(RaceManager.cameraTransform);
                    RaceManager.viewTransform.mul(kartTransform);
                    g3d.renderFigure(kartFigure, 0, 0, RaceManager.layout, kartEffect);

                    if (hasAddons) {
                        g3d.renderFigure(addFigure, 0, 0, RaceManager.layout, kartEffect);
                    }
                }
            }
        }

        // Orbit groups: stars 0-2 for invincibility, gumballs 9-11 for boost, cherries 6-8 for
        // autopilot, ghost icons 3-5 for fatality; each blinks with the game's flag in its last 10
        // frames.
        if (isInvincible && ((invincibilityFrame > 10) || MainCanvas.m_GameFrame.currentGame.blink)) {
            for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
                effect[0 + i].render(g3d);
            }
        }

        if (isBoosted && ((boostFrame > 10) || MainCanvas.m_GameFrame.currentGame.blink)) {
            for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
                effect[9 + i].render(g3d);
            }
        }

        if (isAutopilot && ((autopilotFrame > 10) || MainCanvas.m_GameFrame.currentGame.blink)) {
            for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
                effect[6 + i].render(g3d);
            }
        }

        if (isFatality && ((fatalityFrame > 10) || MainCanvas.m_GameFrame.currentGame.blink)) {
            for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
                effect[3 + i].render(g3d);
            }
        }

        // One orbiting sprite per remaining charge; effect has 15 slots, so this relies on
        // itemCounter being 3 or less.
        if (isKatamari) {
            for (int i = 0; i < itemCounter; i++) {
                effect[12 + i].render(g3d);
            }
        }
    }

    // Renders the kart parts with the given layout, using camTrans as the view transform.
    public void render(Graphics3D g3d, FigureLayout layout, AffineTrans camTrans) {

        // Each part writes camTrans × its model transform into viewTransform before it is drawn.
        // Unlike render(Graphics3D), sleeping, blink and scarred states are not checked here.
        viewTransform = layout.getAffineTrans();

        copyMatrix(kartTrans, kartTransform);

        viewTransform.set(camTrans);
        viewTransform.mul(kartTransform);
        g3d.renderFigure(kartFigure, 0, 0, layout, kartEffect);

        if (hasAddons) {
            g3d.renderFigure(addFigure, 0, 0, layout, kartEffect);
        }

        // Driver id 4 stops after the chassis and add-ons.
        if (driver == 4) {
            return;
        }

        copyMatrix(wheelFLTrans, flWheelTransform);

        viewTransform.set(camTrans);
        viewTransform.mul(flWheelTransform);
        g3d.renderFigure(fwFigure, 0, 0, layout, kartEffect);

        copyMatrix(wheelFRTrans, frWheelTransform);

        viewTransform.set(camTrans);
        viewTransform.mul(frWheelTransform);
        g3d.renderFigure(fwFigure, 0, 0, layout, kartEffect);

        copyMatrix(wheelBLTrans, blWheelTransform);

        viewTransform.set(camTrans);
        viewTransform.mul(blWheelTransform);
        g3d.renderFigure(bwFigure, 0, 0, layout, kartEffect);

        copyMatrix(wheelBRTrans, brWheelTransform);

        viewTransform.set(camTrans);
        viewTransform.mul(brWheelTransform);
        g3d.renderFigure(bwFigure, 0, 0, layout, kartEffect);

        copyMatrix(driverTrans, driverTransform);

        viewTransform.set(camTrans);
        viewTransform.mul(driverTransform);
        g3d.renderFigure(driverFigure, 0, 0, layout, kartEffect);
    }

    public Vector3D getCameraVector() {
        return vCameraVector;
    }

    // We store the number of collectibles in a collectible counter, and then determine what variable changes correspond to that
    public void gatherCollectible() {
        // Resistance follows the new count at once.
        collectibleCounter++;
        setResistance();
    }

    /**
     * Only drops when something is held, queueing it for getDroppedItem; at zero it just
     * recomputes resistance.
     */
    public void dropCollectible() {
        if (collectibleCounter > 0) {
            collectibleCounter--;
            collectiblesToDrop++;
        }
        setResistance();
    }

    /**
     * Ignored while any item, including a pending random one, is held. The pick shows as
     * ITEM_RANDOM for 30 frames; amount 0 takes the default from Stats.multipleItemUse[type - 1].
     * Example: ITEM_BOOST_X3 with 0 sets itemCounter to multipleItemUse[6] and later reveals
     * ITEM_BOOST.
     */
    public void setItem(int type, int amount) {
        if (currentItem == ITEM_NONE) {
            randomFrame = 30;
            currentItem = ITEM_RANDOM;
            tempItem = type;

            if (amount == 0) {
                amount = Stats.multipleItemUse[type - 1];
            }

            itemCounter = amount;

            if (tempItem == ITEM_BOOST_X3) {
                tempItem = ITEM_BOOST;
            } else if (tempItem == ITEM_MISSILE_X3) {
                tempItem = ITEM_MISSILE;
            }
        }
    }

    /**
     * Uses up one use of the held item; nothing happens while empty or still random. Trap and
     * missile take two presses: the first sets isTrap or isKatamari and gives the use back, the
     * next deploys through startTrapSet and droppedItem. Example: a missile with 1 use arms on the
     * first press (count stays 1) and fires on the second (count 0, item cleared).
     */
    public void useItem() {
        if (itemCounter > 0 && currentItem != ITEM_RANDOM) {
            switch (currentItem) {
                case ITEM_BOOST:
                    startBoost(50);
                    break;

                case ITEM_FATALITY:
                    startFatality();
                    break;

                case ITEM_INIVINCIBILITY:
                    startInvincibility();
                    break;

                case ITEM_AUTOPILOT:
                    startAutopilot();
                    break;

                case ITEM_BOOST_X3:
                    startBoost(50);
                    break;

                case ITEM_MISSILE_X3:
                    droppedItem = ITEM_MISSILE;
                    startTrapSet(false);
                    break;

                case ITEM_TRAP:
                    if (isTrap) {
                        droppedItem = ITEM_TRAP;
                        startTrapSet(true);
                    } else {
                        startTrap();
                        itemCounter++;
                    }
                    break;

                case ITEM_MISSILE:
                    if (isKatamari) {
                        droppedItem = ITEM_MISSILE;
                        startTrapSet(false);
                    } else {
                        startKatamari();
                        itemCounter++;
                    }
                    break;

                // Any other type is handed out through getDroppedItem, unless an earlier drop is
                // still waiting.
                default:
                    if (droppedItem == ITEM_NONE) {
                        droppedItem = currentItem;

                    }
            }

            itemCounter--;

            if (itemCounter == 0) {
                currentItem = ITEM_NONE;
            }
        }
    }

    public int getItem() {
        return currentItem;
    }

    public int getItemCount() {
        return itemCounter;
    }

    public boolean getKatamari() {
        return isKatamari;
    }

    public int getCollectibleCount() {
        return collectibleCounter;
    }

    /**
     * Hands out queued collectibles one per call before the pending item; the item is returned
     * once, then ITEM_NONE.
     */
    public int getDroppedItem() {
        if (collectiblesToDrop > 0) {
            collectiblesToDrop--;
            return ITEM_COLLECTIBLE;

        } else {
            int t = droppedItem;
            droppedItem = ITEM_NONE;
            return t;
        }
    }

    /**
     * Starts an effect only when none or vibration is running, but EFFECT_DROP always takes over.
     * Jump and skid take control away and stop the kart. The vibration timeout and the player's
     * vibration are set even when the effect is refused; the vibration call gets five times the
     * timeout.
     */
    public void startEffect(int ef, int timeout) {
        if (currentEffect == EFFECT_NONE || currentEffect == EFFECT_VIBRATION || ef == EFFECT_DROP) {
            currentEffect = ef;
            currentEffectTimeout = Math.max(10, timeout);

            switch (ef) {
                case EFFECT_JUMP:
                    // Launch speed from the timeout with integer t / 2: v = g² · (t/2)² / ((t/2) -
                    // 1) / mScale, doubled for the launch. Example: t = 20 gives g² · 100 / 9 /
                    // mScale.
                    float v = (-(Stats.GRAVITY_ACCELERATION * Stats.GRAVITY_ACCELERATION * ((timeout / 2) * (timeout / 2))) / (1 - (timeout / 2))) / Track.mScale;

                    initiateJump(v * 2);

                    maxCurrentJumpHeight = calculateMaxHeight(v);
                    canMove = false;
                    stopKart(0);
                    break;

                case EFFECT_SKID:
                    canMove = false;
                    stopKart(0);
                    break;

                case EFFECT_DROP:
                    System.out.println("drop?");
                    // Drop places the kart g² · t² / (8 · mScale) above ground and launches with
                    // the same formula using t / 6. Example: t = 30 gives a height of 112.5 · g² /
                    // mScale above ground, and t / 6 = 5.
                    float s = (((Stats.GRAVITY_ACCELERATION * Stats.GRAVITY_ACCELERATION) * timeout * timeout) / (8 * Track.mScale)) + getGroundLevel();
                    v = (-(Stats.GRAVITY_ACCELERATION * Stats.GRAVITY_ACCELERATION * ((timeout / 6) * (timeout / 6))) / (1 - (timeout / 6))) / Track.mScale;
                    initiateJump(v);

                    setPosition(new Vector3D(getPosition().getx(), s, getPosition().getz()));

                    canMove = false;
                    stopKart(0);
                    break;
            }
        }

        if (!isVibrating && ef == EFFECT_VIBRATION) {
        }

        vibrateEffectTimeout = timeout;
        if (isPlayer) {
            SoundManager.vibration(timeout * 5);
        }
    }

    /**
     * Delegates to PhysicalEntity; kartAmount is not changed here.
     */
    public static void resetIndexes() {
        PhysicalEntity.resetIndexes();
    }

    /**
     * Slows the kart for last frames with mud or, if onDust, dust trails. The sound plays only
     * when not already slowed, and the trail slots reset only when neither trail was showing, so a
     * repeat hit keeps the current trail. Any boost ends and smoke is hidden.
     */
    public void startSlowdown(float last, boolean onDust) {
        boostMultiplier = 0.85f;

        if (!isSlowed) {
            if (isPlayer) {
                SoundManager.playSfx(9);
            }
        }
        isSlowed = true;
        slowedFrame = last;

        if (showMud == false && showDust == false) {
            for (int i = 0; i < tireLeftoverLeftTrans.length; i++) {
                tireLeftoverLeftTrans[i].setIdentity();
                tireLeftoverRightTrans[i].setIdentity();
            }
        }

        setSlowed(true);
        endBoost();

        if (onDust) {
            showDust = true;

        } else {
            showMud = true;
        }

        showSmoke = false;
    }

    /**
     * Ignored while reversing. Cancels a slowdown, pushes the accelerator and sets a 1.4
     * multiplier for last frames; a new boost replaces the remaining time instead of adding to it.
     * Item boosts last 50 frames.
     */
    public void startBoost(float last) {
        if (forwardBackward == -1) {
            return;
        }
        endSlowed();
        acceleratePush();
        boostMultiplier = 1.4f;
        isBoosted = true;
        boostFrame = last;

        if (isPlayer) {
            SoundManager.playSfx(6);
        }

        setBoosted(true);
        showMud = false;
        showDust = false;
    }

    /**
     * Lasts until its charges are spent; the 90 frames only seed the orbit phase.
     */
    private void startKatamari() {
        isKatamari = true;
        katamariFrame = 90;
    }

    private void endKatamari() {
        isKatamari = false;
    }

    private void startTrap() {
        isTrap = true;
    }

    private void endTrap() {
        isTrap = false;
    }

    /**
     * Also called by braking, slowdown and the drift timeout, so it ends every kind of boost at
     * once.
     */
    public void endBoost() {
        boostMultiplier = 1;
        isBoosted = false;
        setBoosted(false);
    }

    /**
     * Clearing the mud and dust flags stops those trails.
     */
    public void endSlowed() {
        boostMultiplier = 1;
        isSlowed = false;
        showMud = false;
        showDust = false;

        setSlowed(false);
    }

    /**
     * 120 frames at twice the max speed; chassis roll is held at 0 meanwhile.
     */
    private void startAutopilot() {
        isAutopilot = true;
        autopilotFrame = 120;
        autopilotMultiplier = 2;

        if (isPlayer) {
            SoundManager.playSfx(11);
        }
    }

    /**
     * Releases steering, accelerator and brake when autopilot ends.
     */
    private void endAutopilot() {
        isAutopilot = false;
        autopilotMultiplier = 1;

        turnRelease();
        accelerateRelease();
        brakeRelease();
    }

    /**
     * Starts only when not already active; 180 frames in game mode 3, 120 otherwise, and update
     * holds the timer until isScarred is set.
     */
    private void startFatality() {
        if (!isFatality) {
            activateFatality = true;
            isFatality = true;
            if (GameLogic.gameMode != 3) {
                fatalityFrame = 120;

            } else {
                fatalityFrame = 180;
            }

            if (isPlayer) {
                SoundManager.playSfx(0);
            } else {
                SoundManager.playSfx(16);
            }
        }
    }

    /**
     * Ends the scarred state together with the fatality.
     */
    private void endFatality() {
        isFatality = false;
        isScarred = false;
    }

    /**
     * Lasts 4 frames; isTrapDeployed tells a trap (true) from a missile (false).
     */
    private void startTrapSet(boolean trap) {
        isTrapDeployed = trap;
        isTrapSet = true;
        trapSetFrame = 4;
    }

    private void endTrapSet() {
        isTrapSet = false;
    }

    /**
     * Jumps only with vertical speed of at most 0.2 × mScale and while driving forward. Strength
     * is 0.8 × jumpSpeed × (1 + speed ratio): 0.8 × jumpSpeed at rest, 1.6 × jumpSpeed at full
     * speed. canMove is cleared for a moving kart.
     */
    protected void initiateJump() {
        if (getAltitudeVelocity().length() <= 0.2f * Track.mScale && forwardBackward == 1) {
            float jump = ((jumpSpeed * ((getEngineVelocity().length() / getCurrentMaxSpeed()) + 1) * 1.6f) / 2);

            initiateJump(jump);

            if (getEngineVelocity().length() > 0) {
                canMove = false;

            } else {
                canMove = true;
            }
        }
    }

    /**
     * 120 frames with a 1.2 speed factor; also shows the flames in setTransformations and render.
     */
    private void startInvincibility() {
        setBoosted(true);
        isInvincible = true;
        invincibilityFrame = 120;
        invincibilityBoost = 1.2f;
    }

    private void endInvincibility() {
        setBoosted(false);
        isInvincible = false;
        invincibilityBoost = 1;
    }

    /**
     * Coming back from the outside border to the inner border pushes the accelerator; values
     * outside 0 to 2 are ignored.
     */
    public void setTrackSection(int section) {
        if (currentTrackSection == OUTSIDE_BORDER_TRACK && section == INNER_BORDER_TRACK) {
            acceleratePush();
        }

        if (section >= INSIDE_TRACK && section <= OUTSIDE_BORDER_TRACK) {
            currentTrackSection = section;
        }
    }

    public int getTrackSection() {
        return currentTrackSection;
    }

    public void setFatality(boolean fatality) {
        isFatality = fatality;
    }

    public boolean getFatality() {
        return isFatality;
    }

    public void setScarred(boolean scarred) {
        isScarred = scarred;
    }

    public boolean getScarred() {
        return isScarred;
    }

    public boolean getInvincibility() {
        return isInvincible;
    }

    public boolean getAutopilot() {
        return isAutopilot;
    }

    /**
     * Yaw wobble of up to 15 degrees that fades once fewer than 30 frames remain: at 15 frames
     * left the amplitude is 7.5. Control returns when it ends.
     */
    private void setEffectSkid(float frame) {
        float y = (float) mMath.sin(currentFrame) * 15 * (Math.min(currentEffectTimeout, 30) / 30f);

        vEffectRotation.sety(y);
        currentEffectTimeout -= frame;

        if (currentEffectTimeout <= 0) {
            currentEffect = EFFECT_NONE;
            vEffectRotation.set(0, 0, 0);
            canMove = true;
        }
    }

    /**
     * Flips the kart about x. In the air it turns at angvel per frame (maxCurrentJumpHeight × 4
     * clamped to 15..45); while falling below the computed height and still above ground it moves
     * by this frame's fall distance over the remaining height. Example with angleDone set: x = 200
     * and ratio 0.25 give 240.
     */
    private void setEffectJump(float frame) {
        float angvel = Math.max(15, Math.min(45, maxCurrentJumpHeight * 4));

        if (getPosition().gety() <= calculateMaxHeight(maxCurrentJumpHeight) + getHeight() / 2f - getGroundLevel()
                && getAltitudeVelocity().gety() < 0
                && getPosition().gety() - getHeight() / 2f > getGroundLevel()) {

            float enddist = getPosition().gety() - getGroundLevel();
            float dist = Vector3D.scalarMul(frame,
                    Vector3D.add(getAltitudeVelocity(), new Vector3D(0, -Stats.GRAVITY_ACCELERATION * frame, 0))).length();

            float ratio;

            // A zero remaining height completes the turn at once.
            if (enddist != 0) {
                ratio = Math.min(1, dist / enddist);

            } else {
                ratio = 1;

            }

            float x = vEffectRotation.getx();

            if (x > 180 && !angleDone) {
                x += (360 + x) * ratio;

            } else {
                x += (360 - x) * ratio;
                angleDone = true;
            }

            x %= 360;

            vEffectRotation.setx(x);

        } else if (getPosition().gety() - getHeight() / 2f > getGroundLevel()) {
            float x = vEffectRotation.getx();

            x += angvel * frame;

            x %= 360;

            vEffectRotation.setx(x);
        }

        currentEffectTimeout -= frame;

        if (currentEffectTimeout <= 0) {
            currentEffect = EFFECT_NONE;
            vEffectRotation.set(0, 0, 0);
            maxCurrentJumpHeight = 0;
            angleDone = false;
            canMove = true;
        }
    }

    /**
     * Only counts down; render reads currentEffect to hide the kart.
     */
    private void setEffectBlink(float frame) {
        currentEffectTimeout -= frame;

        if (currentEffectTimeout <= 0) {
            currentEffect = EFFECT_NONE;
        }
    }

    /**
     * Spins about y by 40 degrees per frame step while more than 5 frames remain, then closes
     * toward 360 by (360 - y) × frame. Ending it restores control and stops the kart.
     */
    private void setEffectDrop(float frame) {
        float y = vEffectRotation.gety();

        if (currentEffectTimeout > 5) {
            y += 40 * frame % 360;

        } else {
            y += (360 - y) * frame;
        }

        vEffectRotation.sety(y);
        currentEffectTimeout -= frame;

        if (currentEffectTimeout <= 0) {
            currentEffect = EFFECT_NONE;
            vEffectRotation.set(0, 0, 0);
            canMove = true;
            stopKart(0);
        }
    }

    /**
     * Places the three stars on a circle of 12 × mScale around the kart, 7 above ground and offset
     * by 2 in the angle; the remaining invincibility time, not the frame step, drives the angle.
     */
    private void setEffectStars(float frame) {
        for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
            try {
                vEffectPos[0 + i].set(
                        getPosition().getx() + (float) mMath.sin((frame / 2) + i * 2) * 12 * Track.mScale,
                        getGroundLevel() + 7,
                        getPosition().getz() + (float) mMath.cos((frame / 2) + i * 2) * 12 * Track.mScale);

            } catch (Exception e) {
                System.out.println("1" + e);
            }

            effect[0 + i].setPosition(vEffectPos[0 + i]);
            effect[0 + i].update();
        }
    }

    /**
     * Ghost icons spiral in and up after being eaten: radius (1 - t/30) × 12, height t × 3 ×
     * mScale above ground. Example: t = 15 gives radius 6 and height 45 × mScale. update calls it
     * only for t under 30.
     */
    private void setEffectEatenGhosts(float frame) {
        for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
            try {
                float effDist = (1 - (frame / 30)) * 12;

                vEffectPos[3 + i].set(
                        getPosition().getx() + (float) mMath.sin((frame / 2) + i * 2) * effDist * Track.mScale,
                        getGroundLevel() + frame * 3 * Track.mScale,
                        getPosition().getz() + (float) mMath.cos((frame / 3) + i * 2) * effDist * Track.mScale);

            } catch (Exception e) {
            }

            effect[3 + i].setPosition(vEffectPos[3 + i]);
            effect[3 + i].update();
        }
    }
    private int fatalityDuration;
    private float modframe;

    /**
     * Ghost icons orbit while in fatality. modframe is duration minus remaining time, or for a
     * scarred kart remaining time minus three quarters of the duration, floored at 0; radius is 12
     * × (1 + 2 × modframe / duration) and height modframe × mScale. Example outside mode 3:
     * unscarred with 60 left gives radius 24; scarred with 120 left gives 30 and radius 18.
     */
    private void setEffectGhosts(float frame) {
        for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
            try {
                if (GameLogic.gameMode == 3) {
                    fatalityDuration = 180;
                } else {
                    fatalityDuration = 120;
                }

                if (isScarred) {
                    modframe = frame - ((fatalityDuration * 3) / 4);
                } else {
                    modframe = fatalityDuration - frame;
                }

                if (modframe < 0) {
                    modframe = 0;
                }

                float effDist = 12f * (1 + (2f * (modframe / fatalityDuration)));
                vEffectPos[3 + i].set(
                        getPosition().getx() + (float) mMath.sin((frame / 5) + i * 2) * effDist * Track.mScale,
                        getPosition().gety() + modframe * Track.mScale,
                        getPosition().getz() + (float) mMath.cos((frame / 7) + i * 2) * effDist * Track.mScale);

            } catch (Exception e) {
                System.out.println("2" + e);
            }

            effect[3 + i].setPosition(vEffectPos[3 + i]);
            effect[3 + i].update();
        }
    }

    /**
     * Gumballs circle like the stars, with the angle at a fifth of the remaining boost time.
     */
    private void setEffectBoost(float frame) {
        for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
            try {
                vEffectPos[9 + i].set(
                        getPosition().getx() + (float) mMath.sin((frame / 5) + i * 2) * 12 * Track.mScale,
                        getGroundLevel() + 7,
                        getPosition().getz() + (float) mMath.cos((frame / 5) + i * 2) * 12 * Track.mScale);

            } catch (Exception e) {
                System.out.println("3" + e);
            }

            effect[9 + i].setPosition(vEffectPos[9 + i]);
            effect[9 + i].update();
        }
    }

    private void setEffectSlowed(float frame) {
    }

    /**
     * Cherries circle at the kart's own height, with the angle at a sixth of the autopilot time.
     */
    private void setEffectAutopilot(float frame) {
        for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
            try {
                vEffectPos[6 + i].set(
                        getPosition().getx() + (float) mMath.sin((frame / 6) + i * 2) * 12f * Track.mScale,
                        getPosition().gety(),
                        getPosition().getz() + (float) mMath.cos((frame / 6) + i * 2) * 12f * Track.mScale);

            } catch (Exception e) {
                System.out.println("4" + e);
            }

            effect[6 + i].setPosition(vEffectPos[6 + i]);
            effect[6 + i].update();
        }
    }

    /**
     * Counts down the timeout that startEffect set.
     */
    private void setEffectVibrate(float frame) {
        vibrateEffectTimeout -= frame;

        if (vibrateEffectTimeout <= 0) {
            isVibrating = false;
        }
    }

    /**
     * Positions all three charge sprites at a quarter of katamariFrame; render draws only as many
     * as charges remain.
     */
    private void setEffectKatamari(float frame) {
        for (int i = 0; i < NUMBER_OF_EFFECTS; i++) {
            try {
                vEffectPos[12 + i].set(
                        getPosition().getx() + (float) mMath.sin((frame / 4) + i * 2) * 12 * Track.mScale,
                        getGroundLevel() + 7,
                        getPosition().getz() + (float) mMath.cos((frame / 4) + i * 2) * 12 * Track.mScale);

            } catch (Exception e) {
                System.out.println("5" + e);
            }

            effect[12 + i].setPosition(vEffectPos[12 + i]);
            effect[12 + i].update();
        }
    }
    private float teleportCounter = 0.0f;

    public float getTeleportCounter() {
        return teleportCounter;
    }

    /**
     * Counts frames spent off the inside track at speed 0.5 or less; a faster frame or a return to
     * the inside track zeroes it. Callers read it through getTeleportCounter.
     */
    private void setTeleportCounter(float frame) {

        if (currentTrackSection == INSIDE_TRACK || getVelocity().length() > 0.5f) {
            teleportCounter = 0.0f;

        } else {
            teleportCounter += frame;
        }
    }
    // this kart's position in the game.
    public int kartPosition;
    /**
     * collectibleCounter / 10, passed to setVariableCollisionModifier on each update.
     */
    private float resistance;
    // drift counter data
    private float driftBoostTimer;
    private float driftBoostDuration;
    private int driftBoostCounter = 0;
    /**
     * Seeded once from the clock and shared by all karts for intro phase, sprite frames and
     * jitter.
     */
    private static Random rand = new Random(System.currentTimeMillis());
    /**
     * Counts constructed karts to hand out kartIndex.
     */
    private static int kartAmount = 0;
    public int kartIndex;
    private Vector3D[] vEffectPos;
    /**
     * Sprites per effect group; the group offsets 0, 3, 6, 9 and 12 in render and the setEffect
     * methods assume 3.
     */
    private static final int NUMBER_OF_EFFECTS = 3;
    private static final int NUMBER_OF_EFFECTS_TYPES = 5;
    private static final int STAR = 0;
    private static final int GHOST = 1;
    private static final int CHERRY = 2;
    private static final int BIG_GUM = 3;
    private static final int KATAMARI = 4;
    /**
     * Peak height of the current jump, set by startEffect and cleared when the jump effect ends.
     */
    private float maxCurrentJumpHeight;

    public boolean isKatamari;
    private float katamariFrame;
    private Vector3D drillerLoc;
    private Vector3D flameLoc, flameLoc1, flameLoc2;
    /**
     * Set for 4 frames by startTrapSet.
     */
    public boolean isTrapSet;
    private float trapSetFrame;
    public boolean isTrap;
    // this is true only if the kart is in the grass
    public boolean showGrass = false;
    public boolean isGrass;
    /**
     * Extra speed factor multiplied into setMaxSpeed; this class never changes it.
     */
    public float invisibleHelperBoost = 1.0f;
    public boolean isTrapDeployed;
    /**
     * -1 until setCurrentDoor is called.
     */
    private int currentDoor = -1;
    public Vector3D posOffset;
    private Vector3D posNoY,  oldPosNoY;
    private boolean showDust = false;
    public boolean isOnRocks = false;
    private float roll;
    private float maxRoll;
    private float driftRoll;
    private float maxDriftRoll;

    //Bridge collision stuff
    public int side;
    /**
     * Cleared by each update; side keeps its value only for frames in which this is set.
     */
    public boolean isBridgeCollision;
    /**
     * Guards initSprites; clearData resets it.
     */
    private static boolean intitated = false;
}
