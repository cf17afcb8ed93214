/*
 * Singleton that builds an MCUDispatchThread subclass by reflection. It returns null when the
 * class has no public three-parameter constructor or the call fails, and the pool then neither
 * stores nor starts a reader.
 */
package com.galsaza.utils.mcu;

import java.lang.reflect.Constructor;

/**factory 生产与classs形参的 mcu dispatch  interface的子类
 *
 */
public class MCUDispatchThreadFactory {

	static final MCUDispatchThreadFactory factory=new MCUDispatchThreadFactory();

	public static MCUDispatchThreadFactory getFactory() {
		return factory;
	}
	
	public MCUDispatchThread newThread(
						Class<? extends MCUDispatchThread> dispatchThreadClazz, 
						String uuid,
						String host, 
						int port
						) {
		
		MCUDispatchThread thread = null;
		Constructor<?>[] threadConstructors = dispatchThreadClazz.getConstructors();
		for (Constructor<?> c : threadConstructors) {
			if (c.getGenericParameterTypes().length != 3)
				continue;
			
			try {
				// The first three-parameter constructor found is used, and its arguments go in by
				// position, so it must take (String, String, int) or the call fails and null is
				// returned.
				thread = (MCUDispatchThread) c.newInstance(uuid ,host, port);
			} catch (Exception e) {
				
				e.printStackTrace();
			} 
			break;
		}
		
		return thread;
	}

}
