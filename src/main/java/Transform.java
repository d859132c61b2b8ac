/**
 * A 4x4 float matrix stored row-major in m, with translation in elements 3, 7 and 11, built up by
 * post-multiplying translation and rotation matrices onto its current value. The two static
 * buffers are scratch space shared by every instance, so their contents mean nothing between
 * calls.
 */
public class Transform {
	private float [] m;
	private static float [] tmpBuf1=new float[16];
	private static float [] tmpBuf2=new float[16];
	
	public Transform()
	{
		m = new float[16];
	
		setIdentity();
	}
	public void set(float [] matrix)
	{
		for(int i=0;i<16;i++)
		{
			m[i] = matrix[i];
		}
	}
	public void set(Transform t)
	{
		t.get(tmpBuf1);
		for(int i=0;i<16;i++)
		{
			m[i] = tmpBuf1[i];
		}
	}
	public void get(float [] matrix)
	{
		for(int i=0;i<16;i++)
		{
			matrix[i] = m[i];
		}
	}
	public void setIdentity()
	{
		for(int i =0; i< 16; i++)
		{
			if(i==0 || i==5 || i==10 || i==15)
			{
				m[i] = 1.0f;
			}
			else
			{
				m[i] = 0.0f;
			}
		}
	}
	public void setTranslation(float tx, float ty, float tz)
	{
		m[3] = tx;
		m[7] = ty;
		m[11] = tz;
	}
	/**
	 * Replaces m with m times t, dotting row i of the old m with column j of t; the old m is
	 * copied first because m is overwritten while still being read. Example: identity
	 * post-multiplied by a translation (1,2,3) yields that translation.
	 */
	public void postMultiply(Transform t)
	{
		get(tmpBuf1);
		t.get(tmpBuf2);
		for(int i=0;i<4;i++)
		{
			for(int j=0; j<4;j++)
			{
				float sum = 0;
				for(int x=0;x<4;x++)
				{
					sum += tmpBuf1[ (i*4) + x] * tmpBuf2[(x*4) + j];
				}
				m[(i*4)+j]=sum;
			}
		}
	}
	public void postTranslate(float tx, float ty, float tz)
	{
		Transform t = new Transform();
		t.setTranslation(tx, ty, tz);
		postMultiply(t);
	}
	public void postRotate(float angle, float x, float y, float z)
	{
		
    // angle in degrees, rotation about the axis (x, y, z)
    angle = (float)(Math.PI * angle / 180.0f);
    float s = (float)Math.sin(angle);
    float c = (float)Math.cos(angle);
   
    get(tmpBuf1);

    // The axis-angle rotation formula, which expects (x, y, z) to have unit length; axis (0,0,1)
    // at 90 degrees gives element 1 = -1 and element 4 = 1.
    tmpBuf1[ 0 ] = x * x * ( 1 - c ) + c;
    tmpBuf1[ 1 ] = x * y * ( 1 - c ) - z * s;
    tmpBuf1[ 2 ] = x * z * ( 1 - c ) + y * s;
    tmpBuf1[ 3 ] = 0.0f;
    tmpBuf1[ 4 ] = y * x * ( 1 - c ) + z * s;
    tmpBuf1[ 5 ] = y * y * ( 1 - c ) + c;
    tmpBuf1[ 6 ] = y * z * ( 1 - c ) - x * s;
    tmpBuf1[ 7 ] = 0.0f;
    tmpBuf1[ 8 ] = x * z * ( 1 - c ) - y * s;
    tmpBuf1[ 9 ] = y * z * ( 1 - c ) + x * s;
    tmpBuf1[10 ] = z * z * ( 1 - c ) + c;
    tmpBuf1[11 ] = 0.0f;
    tmpBuf1[12 ] = 0.0f;
    tmpBuf1[13 ] = 0.0f;
    tmpBuf1[14 ] = 0.0f;
    tmpBuf1[15 ] = 1.0f;
 
    Transform r = new Transform();
    r.set(tmpBuf1);
    postMultiply(r);
    
	}
	public void postScale(float sx, float sy, float sz)
	{
		// not implemented
	}
}
