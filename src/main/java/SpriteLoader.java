/*
 * Caches textures by path so each image file loads only once, and on free drops all but six shared
 * tile sets. Images and Paths are parallel vectors: the texture at index i belongs to the path at
 * index i.
 */
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Vector;

public class SpriteLoader
{	
 private static Vector Images=new Vector();
 private static Vector Paths=new Vector();
 
 public static Texture	LoadSprite(String Path)
 {
	 // A failed load records nothing, so a later call with the same path tries to load it again.
	 if(Paths.contains(Path)==false)
	 {
		 try
		 {
			Images.addElement(new Texture(Path,true));
	 	 }
		 catch(Exception e)
		 {
			System.out.println("Unable to load sprite: "+Path);
			e.printStackTrace();
			return null;
		 }
		  // Added only after the texture exists, so a throwing constructor leaves both vectors the
		  // same length.
		  Paths.addElement(Path);
	 }
	 return(Texture)Images.elementAt(Paths.indexOf(Path));
 }
 public static void free()
 {
	 boolean clean=false;
	 while(clean==false)
	 {
		 clean=true;
		 // Each removal shifts the later indices, so the scan breaks and restarts from zero until
		 // a full pass removes nothing.
		 for(int i=0; i<Images.size();i++)
		 {
			if(((String)Paths.elementAt(i)).compareTo(ResourceManager.tileSets[ResourceManager.DRIVERS_SET_PNG])!=0
			&& ((String)Paths.elementAt(i)).compareTo(ResourceManager.tileSets[ResourceManager.ITEMS_PNG])!=0
			&& ((String)Paths.elementAt(i)).compareTo(ResourceManager.tileSets[ResourceManager.EFFECTS_0_PNG])!=0
			&& ((String)Paths.elementAt(i)).compareTo(ResourceManager.tileSets[ResourceManager.EFFECTS_1_PNG])!=0
			&& ((String)Paths.elementAt(i)).compareTo(ResourceManager.tileSets[ResourceManager.COMMON_0_PNG])!=0
			&& ((String)Paths.elementAt(i)).compareTo(ResourceManager.tileSets[ResourceManager.COMMON_2_PNG])!=0
			)//always need these
			{
				 Images.removeElementAt(i);
				 Paths.removeElementAt(i);
				 clean=false;
				 break;
			}
			else 
			{
				clean=true;
			}
		 }
	 }
	 
	 	try
		{	 
			Thread.sleep(250);
		}
		catch (Exception e)
		{
			
		}
		System.gc();
 }
}
