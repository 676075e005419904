/*
 * Acts as around advice that runs an intercepted call and, at debug level, logs it as
 * Type.method(args) => result. setId must be called before init, which names the logger after that
 * id, and init must run before log is used. Arguments and results go through format, so a
 * collection, map or array appears as its type and size rather than its contents.
 */
package com.ixvitix.api.cue.repository.database.dao.logging;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallLogAdvice {
	private String id;
	private Logger log;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void init() {
		this.log = LoggerFactory.getLogger(id);
	}
	
	public Object log(ProceedingJoinPoint pjp) throws Throwable {
		// The call runs first, so an exception it throws propagates with no log line written.
		Object returnValue = pjp.proceed();
		
		if(log.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder();
			
			// Failures while building the message are logged and swallowed so the call's return
			// value still reaches the caller.
			try {
				Signature signature = pjp.getSignature();
				String typeName = signature.getDeclaringTypeName();
				// Strips the package, so a declaring type of com.ixvitix.api.Foo is shown as Foo.
				int lastDot = typeName.lastIndexOf('.');
				if(lastDot >= 0) {
					typeName = typeName.substring(lastDot + 1);
				}
				String methodName = signature.getName();
				
				builder.append(typeName);
				builder.append('.');
				builder.append(methodName);
				builder.append('(');
				
				Object[] args = pjp.getArgs();
				for(int i = 0; i < args.length; ++i) {
					if(i > 0) builder.append(", ");
					builder.append(format(args[i]));
				}
				
				builder.append(") => ");
				builder.append(format(returnValue));
				
				log.debug(builder.toString());
			} catch(Exception ex) {
				log.error("Failed to build message", ex);
			}
		}
		
		return returnValue;
	}

	/**
	 * Containers are reduced to their size; for example a String array of length 4 gives
	 * String[4], and null gives the text null.
	 */
	private String format(Object obj) {
		String rep;
		
		if(obj == null) {
			rep = "null";
		} else if(obj instanceof Collection) {
			rep = obj.getClass().getSimpleName() + "(" + ((Collection<?>)obj).size() + ")";
		} else if(obj instanceof Map) {
			rep = obj.getClass().getSimpleName() + "(" + ((Map<?,?>)obj).size() + ")";
		} else if(obj.getClass().isArray()) {
			rep = obj.getClass().getComponentType().getSimpleName()	+ "[" + Array.getLength(obj) + "]";
		} else {
			rep = obj.toString();
		}
		return rep;
	}
}
