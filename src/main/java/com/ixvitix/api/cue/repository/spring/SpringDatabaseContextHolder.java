package com.ixvitix.api.cue.repository.spring;

import com.ixvitix.api.cue.repository.database.DbConfig;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * Holder for a Spring context whose beans are configured with a database configuration
 */
public class SpringDatabaseContextHolder {

	private static final Logger log = LoggerFactory.getLogger(SpringDatabaseContextHolder.class);
	
	private final String name;

    /**
     * Parent context that only holds the "dbConfig" bean
     */
    private StaticApplicationContext boostrapContext;
	private ConfigurableApplicationContext context;

	/**
	 * Create a new instance
	 * 
	 * @param name the name to be given to the holder context
	 * @param configs the name(s) of the spring configuration files to be used for the context
	 * @param dbConfigMap the configuration map
	 */
	public SpringDatabaseContextHolder(String name, String[] configs, Map<String, Object> dbConfigMap) {
        this.name = name;
        boostrapContext = new StaticApplicationContext();

        // Map keys become DbConfig property names, and a key with no matching setter fails at
        // refresh.
        MutablePropertyValues mpv = new MutablePropertyValues(dbConfigMap);
        boostrapContext.registerSingleton("dbConfig", DbConfig.class, mpv);
        // The parent must be refreshed before the child context is built, so dbConfig exists when
        // the XML beans need it.
        boostrapContext.refresh();
        log.debug("DbConfig for context [{}] is {}", name, boostrapContext.getBean("dbConfig"));
        
		// The array is copied so the caller's later edits do not reach the context. This
		// constructor refreshes at once, so XML errors surface here, and a null configs throws.
		this.context = new ClassPathXmlApplicationContext(Arrays.copyOf(configs, configs.length), boostrapContext);	
	}
	
	/**
	 * Get the name of the context
	 * 
	 * @return the name of the context
	 */
	public String getName() {
		return this.name;
	}
	
	public ConfigurableApplicationContext getContext() {
		return context;
	}
	
	/**
	 * The fields are nulled so repeated calls do nothing; afterwards getContext() returns null.
	 */
	public void destroy() {
		if (boostrapContext != null) {
            boostrapContext.close();
            boostrapContext = null;
		}
		if (context != null) {
            context.close();
            context = null;
		}
	}
	
}
