/*
 * A trackside helper: a mud or boost sprite with a highlighted twin, or a jump mesh, set on the
 * ground and tilted to the slope beneath it. init picks the models, setGround must then place them
 * before rendering, and used starts a short countdown during which sprites draw their highlighted
 * twin.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class TrackHelper extends TrackObject
{
	public static final int TYPE_SLOW_DOWN=0;
	public static final int TYPE_BOOST=1;
	public static final int TYPE_JUMPER=2;
	
	public static final int NUMBER_OF_TYPES=3;
	
	/**
	 * Holds a squared distance, so callers compare it with squared distances.
	 */
	private float		size;//distance for collision tests
	
	private int type;
	private	SimpleObject	object;
	private SimpleObject	alt;
	
	private float			frameCounter=0;
	private boolean			active=false;

	Vector3D movementPlaneRot=new Vector3D();	//rotation of the ground that things plane along	
	Vector3D trackDirection=new Vector3D();

		
	public int num=0;
	
	public TrackHelper()
	{
		vPosition=new Vector3D();
	}
	
	public void init(Vector3D location, int objecttype,int objectNum)
	{
		type=objecttype;
		
		float scale=64*Track.mScale;

		switch(objecttype)
		{
			case TYPE_SLOW_DOWN:
			object=new SimpleObject();
			alt=new SimpleObject();
			object.init(ResourceManager.MUD,scale,scale,false,false);
			alt.init(ResourceManager.MUD_ACTIVE,scale,scale,false,false);
			break;
			
			case TYPE_BOOST:
			object=new SimpleObject();
			alt=new SimpleObject();
			object.init(ResourceManager.BOOST_HELPER,scale,scale,false,false);
			alt.init(ResourceManager.BOOST_HELPER_ACTIVE,scale,scale,false,false);
			break;
			
			case TYPE_JUMPER:
			object=new SimpleObject();
			// The jump mesh leaves alt unset; setGround and render never touch alt for this type.
			object.init("/Meshes/Other/jump.mbac",0,1.0f,false,false);
			break;
		}
		vPosition.set(location);
		objectInfo="track helper";
		
		// Example: with Track.mScale of 1, scale is 64 and size becomes 32*32 = 1024.
		size=(scale/2)*(scale/2)*1f;
	}
	
	
	public void setGround(float h, Vector3D planeNorm)
	{
		object.setPosition(vPosition);
		object.setGroundLevel(h-object.getHeight()); //so attached to ground
		
		// Tilt comes from the plane normal: the asin of its x gives the rotation about z, and the
		// asin of its z gives the rotation about x; a flat normal (0,1,0) gives 0 and 0.
		movementPlaneRot.setz((float)-mMath.toDegrees(mMath.asin(planeNorm.getx())));
		movementPlaneRot.setx((float)mMath.toDegrees(mMath.asin(planeNorm.getz())));
		
		if(type==TYPE_JUMPER)
		{
			object.setRotation(new Vector3D(0,90, 0));
			object.setPlaneRotation(movementPlaneRot);
			object.update();
		}
		else//if sprite 
		{
			object.setDirection(new Vector3D(0,1,0));
			
			alt.setPosition(vPosition);
			alt.setGroundLevel(h-object.getHeight());
			alt.setDirection(new Vector3D(0,1,0));	
			
			object.setPlaneRotation(movementPlaneRot);
			alt.setPlaneRotation(movementPlaneRot);
			
			object.update();
			alt.update();
		}
				
	}
	
	public void setTrackRotation(float rot)
	{
		// setGround writes only x and z, so this yaw survives later ground updates.
		movementPlaneRot.sety(rot);
	}
	
	public float getCollisionRadius2()
	{
		return size;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void update(float frame)
	{
		// Counts down by elapsed frames only after used(); once below zero the counter clamps to 0
		// and the helper goes inactive.
		if (active) { frameCounter -= frame; }
		if (frameCounter < 0) { frameCounter = 0;	// zeroize
								active = false;}
	}
	
	public void render(Graphics3D g3d)
	{
		if(!sleeping)
		{
			if(frameCounter>0 && type!=TYPE_JUMPER) { alt.render(g3d); }
			else object.render(g3d);
		}
	}
	
	public void used()
	{
		active = true;	// on update frameCounter-=frame;
		frameCounter = 5;
	}
	
}
