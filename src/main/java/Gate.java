/*
 * Places a numbered mission gate made of a frame mesh and a digit mesh chosen by the gate id, and
 * keeps the two pillar points on either side of its opening. init must run first, because it
 * creates the meshes whose sizes the dimension getters and the pillar maths read. setGround then
 * sets both meshes on the terrain and tilts them. setTrackRotation sets the heading, and each of
 * these calls recomputes the pillar points.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class Gate extends TrackObject{
	private SimpleObject gateway;
	private SimpleObject number;
	static private int numberOfGates = 0;
	private int gateId;
	Vector3D movementPlaneRot = new Vector3D();
	Vector3D leftPillarLoc = new Vector3D();
	Vector3D rightPillarLoc = new Vector3D();;
	
	// gate width is divided into this many parts, a pillar takes two of them
	private static final float pillarDiv = 6.0f;
	
	public Gate(){
		vPosition = new Vector3D();
	}
	
	public void init(Vector3D location, int id){
		gateway = new SimpleObject();
		gateway.init("/Meshes/Other/missiongate.mbac", ResourceManager.MISSION_GATE_TEXTURE, 5.0f, false, true);
		
		number = new SimpleObject();
		// The mesh file and the texture both follow the id: id 0 loads gatenumber_01 with
		// MISSION_GATE_NUMBER_1, and id 1 loads the next of each.
		number.init("/Meshes/Other/gatenumber_0"+(id+1)+".mbac", ResourceManager.MISSION_GATE_NUMBER_1+id, 5.0f, false, true);
		
		vPosition.set(location);
		
		objectInfo = "gate "+id;
		gateId = id;
		numberOfGates++;
		
		// Needs the gateway mesh and vPosition set already, since the pillar offsets use both.
		updatePillars();
	}
	
	public int getGateId(){
		return gateId;
	}
	
	public static void clearGates(){
		numberOfGates = 0;
	}
	
	public void setGround(float h, Vector3D planeNorm){
		gateway.setPosition(vPosition);
		gateway.setGroundLevel(h-gateway.getHeight());
		number.setPosition(vPosition);
		number.setGroundLevel(h-gateway.getHeight());
		
		vPosition.sety(h);
		
		// A flat ground normal (0,1,0) gives zero for both angles; the normal's x part tilts the
		// meshes about z and its z part tilts them about x.
		movementPlaneRot.setz(-(float)mMath.toDegrees(mMath.asin(planeNorm.getx())));
		movementPlaneRot.setx((float)mMath.toDegrees(mMath.asin(planeNorm.getz())));
		
		gateway.setRotation(new Vector3D(0, 0, 0));
		gateway.setPlaneRotation(movementPlaneRot);
		gateway.update();
		
		number.setRotation(new Vector3D(0, 0, 0));
		number.setPlaneRotation(movementPlaneRot);
		number.update();
		
		updatePillars();
	}
	
	public void setTrackRotation(float rot){
		movementPlaneRot.sety(rot);
		updatePillars();
	}
	
	private void updatePillars(){
		// update pillars
		Vector3D dir = new Vector3D(0.0f*(float)mMath.cos(mMath.toRadians(movementPlaneRot.gety()))+-1.0f*(float)mMath.sin(mMath.toRadians(movementPlaneRot.gety()))
									,0.0f
									,-0.0f*(float)mMath.sin(mMath.toRadians(movementPlaneRot.gety()))+-1.0f*(float)mMath.cos(mMath.toRadians(movementPlaneRot.gety())));
		// With heading y from movementPlaneRot, dir above is (-sin y, 0, -cos y), and crossing it
		// with up gives the sideways axis: at y 0, (0,0,-1) becomes (1,0,0), so the left pillar
		// lies toward +x.
		dir.crossProduct(new Vector3D(0, 1, 0));
		dir.normalize();
		
		leftPillarLoc = Vector3D.scalarMul(getGateWayWidth()/2.0f, dir);
		leftPillarLoc.add(vPosition);
		rightPillarLoc = Vector3D.scalarMul(-getGateWayWidth()/2.0f, dir);
		rightPillarLoc.add(vPosition);
	}
	
	public float getGateDepth(){
		return gateway.getLength()*0.75f;
	}
	public float getGateHeight(){
		return gateway.getHeight()*0.75f;
	}
	public float getGateTop(){
		return gateway.getHeight()*1.25f;
	}
	
	public float getPillarWidth(){
		// A pillar takes a third of the mesh width and the opening two thirds: a width of 30 gives
		// pillars 10 wide and pillar points 10 either side of the gate centre.
		return 2.0f*gateway.getWidth()/pillarDiv;
	}
	
	public float getGateWayWidth(){
		return gateway.getWidth()*0.6666667f;
	}
	
	public Vector3D getLeftPillarLocation(){
		return leftPillarLoc;
	}
	public Vector3D getRightPillarLocation(){
		return rightPillarLoc;
	}
	
	public void update(float frame){
		
	}
	
	public void render(Graphics3D g3d){
		if(sleeping == false){
			gateway.render(g3d);
			number.render(g3d);
		}
	}
}
