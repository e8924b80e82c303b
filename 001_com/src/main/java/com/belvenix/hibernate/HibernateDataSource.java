/*
 * Serves fetch, add, update, remove and custom requests for a data-source layer through Hibernate,
 * and every instance shares one static Configuration, one SessionFactory and one table of open
 * transactions. init derives a parent data source when asked, then makes sure Hibernate has a
 * mapping for the entity, registering a bean class or generated mapping XML and rebuilding the
 * SessionFactory when it does not. execute validates each request, opens a session or joins or
 * starts a transaction, and then runs one of four paths: a Criteria query from buildCriteria and
 * the comparison helpers, a Velocity-expanded custom HQL or SQL query, a save or delete, or a
 * custom update statement. Static helpers lend JDBC connections from tracked sessions, derive
 * data-source configs from mappings or table metadata, and commit or roll back transactions keyed
 * by their Transaction object.
 */
package com.belvenix.hibernate;

import com.belvenix.base.Config;
import com.belvenix.base.Reflection;
import com.belvenix.datasource.BasicDataSource;
import com.belvenix.datasource.DSField;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;
import com.belvenix.interfaces.IHibernateDataSource;
import com.belvenix.io.ISCFile;
import com.belvenix.js.JSTranslater;
import com.belvenix.store.DataStructCache;
import com.belvenix.util.DataTools;
import com.belvenix.util.ErrorReport;
import com.belvenix.xml.XML;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.Utility;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.Criteria;
import org.hibernate.DuplicateMappingException;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Cache71Dialect;
import org.hibernate.dialect.DB2Dialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.HSQLDialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle8iDialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.transform.Transformers;
import org.xml.sax.InputSource;

/**
 * Instance state carries one request's work between calls: strictSQLFiltering is set while
 * advanced criteria are parsed and is read by the comparison builders, and totalRows is set by
 * buildCriteria and read by execute. Both calls for one request must therefore run in order on the
 * same instance.
 */
@SuppressWarnings({"deprecation","rawtypes"})
public class HibernateDataSource extends BasicDataSource
                                 implements IHibernateDataSource {

    private static Logger log = Logger.getLogger(HibernateDataSource.class);
    
    // Holds the sessions whose JDBC connections are on loan through getConnection. Entries are
    // matched by connection identity, and only class-synchronized static methods read or change
    // the list.
    private static List openSessions = new ArrayList(); // list of Hibernate Sessions

    // creating mapping is a write operation and must be done single-threaded
    private static Object stillMapping = new Object();

    // store configuration objects here
    protected static Configuration hibernateConfig;

    // store session factory here
    protected static SessionFactory sessionFactory;

    // store transaction details here
    // format is a Map with keys for Session, Transaction, and number of
    //  database operations in the transaction
    protected static Map transactionInfo = Collections.synchronizedMap(new HashMap());

    /** velocity engine instance to evaluate custom query snippets */
    public static VelocityEngine vEngine;

    // Prepares this data source in four steps: it optionally builds the auto-derived parent, runs
    // the base init, makes sure the shared Hibernate configuration is loaded, and registers a
    // mapping if Hibernate does not yet know the entity. The entity name is entityName if given,
    // else beanClassName, else the data source name.
    public void init(Map theConfig, DSRequest dsRequest) throws Exception {

        // For autoDeriveSchema or schemaBean, build (or reuse a cached) derived
        // DataSource whose ID carries the "_inheritsFrom" suffix
        Object autoDerive = theConfig.get("autoDeriveSchema");
        // Derivation is requested when autoDeriveSchema's toString is exactly "true" or when any
        // schemaBean is present; for example, autoDeriveSchema "yes" with no schemaBean skips this
        // whole block.
        Object schemaBean = theConfig.get("schemaBean");
        if ((autoDerive != null && autoDerive.toString().equals("true")) ||
             schemaBean != null) {
            String ID = (String) theConfig.get("ID") + "_inheritsFrom";
            // A derived parent is cached under the ID plus "_inheritsFrom". For ID "orders" the
            // key is "orders_inheritsFrom", the same key that fromMappedClass and fromTable store
            // under below, so a second init reuses the cached parent instead of deriving it again.
            Object dsObject = DataStructCache.getCachedObjectWithNoConfigFile(ID);
            if (dsObject instanceof DataSource) {
                autoDeriveDS = (DataSource) dsObject;
            } else {
                // The ID goes back to the bare value because fromMappedClass appends the
                // "_inheritsFrom" suffix itself when isAutoDeriveDS is true.
                ID = (String) theConfig.get("ID");
                if (theConfig.get("schemaBean") != null) {
                    // Passing theConfig as deriverConfig lets fromMappedClass copy this config's
                    // tableName into the derived config.
                    autoDeriveDS = fromMappedClass((String)theConfig.get("schemaBean"),ID,true,theConfig);
                    if (autoDeriveDS == null) {
                        log.warn("Declared schemaBean '"+theConfig.get("schemaBean")+"' was not found among existing Hibernate mappings. Falling back to examining the JDBC metadata.");
                    }
                }
                // Reached when there is no schemaBean or it names no mapped entity. Table metadata
                // is then read through a loaned connection, and tableName defaults to the data
                // source ID.
                if (autoDeriveDS == null) {
                    String tableName = (String) theConfig.get("tableName");
                    if (tableName == null) {
                        tableName = (String) theConfig.get("ID");
                    }
                    // The suffix goes on the ID passed to fromTable, which caches the DataSource under it.
                    ID +="_inheritsFrom";
                    String schema = (String) theConfig.get("schema");

                    // The fields declared in this config are handed to fromTable as its
                    // overriddenFields argument.
                    autoDeriveDS = fromTable(tableName, schema, ID, true, (Map)theConfig.get("fields"));
                }
            }
            // Both derivation paths can return null, and init stops here rather than continue
            // without a parent.
            if (autoDeriveDS == null) {
                throw new Exception("Unable to create autoDerive datasource for DataSource " + theConfig.get("ID") +
                                    ". 'schemaBean' did not refer to a valid mapped Hibernate bean, or 'tableName' did not refer to an existing table, or both.");
            }
        }

        // Runs only after autoDeriveDS is settled. From here on the code reads dsConfig rather
        // than theConfig.
        super.init(theConfig, dsRequest);

        // initialize Hibernate configuration and SessionFactory
        initConfigAndSessionFactory();

        // initConfigAndSessionFactory has just thrown on any load failure, so this returns the
        // loaded shared Configuration and not a null.
        Configuration hbConfig = getHibernateConfig();

        // If `entityName` is explicitly declared, use that;
        // otherwise fall back to `beanClassName`

        String entityNameFromConfig = (String) dsConfig.get("entityName");
        String beanClassName = (String) dsConfig.get("beanClassName");

        // For example, with no entityName and beanClassName "com.x.Order" the entity is
        // "com.x.Order". With neither, the data source name is used and the mapping is generated
        // below, with records held as Maps.
        entityName = entityNameFromConfig;


        if (entityName == null) entityName = beanClassName;

        // If there's still no entity name, use the DataSource name

        if (entityName == null) {
            entityName = getName();
        } else {

            // resolve the bean class
            beanClass = Reflection.classForName(beanClassName);
        }

        // Check if the hibernate mappings for this class have already been registered

        synchronized(stillMapping) {

            // The check and the registration share one lock, so two data sources that initialise
            // the same entity at once cannot both add it. A mapping found here was already
            // registered by another instance or by the main configuration file.
            if (hbConfig.getClassMapping(entityName) != null) {

                // mapping already exists - nothing to do
            } else {

                // mapping does not exist
                // generate mapping at runtime, mocking up the XML file Hibernate expects
                    try {
                        // With no bean class the mapping XML has to be produced. It comes from
                        // this config through toXML when xmlFromConfig is set, as
                        // getConfigFromMappedClass sets it, and otherwise from the data source's
                        // definition file.
                        if (beanClassName == null) {
                            log.info("dynamically binding entity: " + entityName);
                            Reader reader = null;

                            // build the XML from the config instead of reading a file

                            if (theConfig.get("xmlFromConfig") != null) {
                                reader = new StringReader(toXML(theConfig));
                            } else {

                                // get path of DataSource .ds.xml file
                                String dsConfigFile = DataStructCache.getInstanceFile(dsName, "datasources", "DS");
                                // When no definition file is found the reader stays null and no
                                // mapping is added, although the SessionFactory is still rebuilt
                                // below.
                                if (dsConfigFile != null) {
                                    // read in .ds.xml file and apply XSLT to create a "Hibernate" XML Document
                                    ISCFile cfgFile = new ISCFile(dsConfigFile);
                                    reader = cfgFile.getReader();
                                }
                            }
                            StringWriter sw = new StringWriter();

                            // The definition is turned into Hibernate mapping XML by the
                            // hibernateTranslator.xsl stylesheet under systemDir, then parsed and
                            // added to the shared Configuration.
                            if (reader != null) {
                                XML.applyXSLT(reader,
                                              (new ISCFile(config.getPath("systemDir") +
                                                           "/schema/hibernateTranslator.xsl")).getReader(),
                                              sw);
                                hbConfig.addDocument(
                                  XML.parseXML(new InputSource(new StringReader(sw.toString()))));
                            }
                        } else {

                            // register the mapped bean class explicitly
                            hbConfig.addClass(beanClass);
                        }
                        // Mappings added to a Configuration take effect only in a newly built
                        // SessionFactory, so the shared factory is replaced here. Sessions opened
                        // earlier stay bound to the old factory.
                        sessionFactory = hbConfig.buildSessionFactory();
                    } catch (DuplicateMappingException dme) {

                        // the mapping was already registered - ignore silently
                    }
            }
        }

        // fromMappedClass marks derived configs with _inheritsFrom. A data source built from such
        // a config renames itself here, so ID "Order" becomes "Order_inheritsFrom" to match the
        // cache key that init looks up, and the marker is removed from its config.
        if (dsConfig.containsKey("_inheritsFrom")) {
            //This datasource was auto-derived, add _inheritsFrom
            dsName += "_inheritsFrom";
            dsConfig.put("ID", dsName);
            dsConfig.remove("_inheritsFrom");
        }
    }
    
    // Loads the shared Configuration from the file at the hibernate.config path and builds the
    // first SessionFactory, but only when hibernateConfig is null. Because the method is static
    // synchronized, concurrent first callers load it once, and every later call returns at once.
    private final static synchronized void initConfigAndSessionFactory() 
    		throws Exception {
    	if (HibernateDataSource.hibernateConfig == null) {
            String configPath = config.getPath("hibernate.config");
            ISCFile configFile = new ISCFile(configPath);
        	HibernateDataSource.hibernateConfig = 
        		new Configuration().configure(XML.parseXML(
        				new InputSource(configFile.getInputStream())));
            HibernateDataSource.sessionFactory = 
            	HibernateDataSource.hibernateConfig.buildSessionFactory();
    	}
    }
    
    // A public accessor that triggers the lazy load. A load failure is only logged here, so a
    // caller can receive null.
    public static Configuration getHibernateConfig() {
    	//make sure they are loaded
    	try {
    		 initConfigAndSessionFactory();
    	} catch (Exception e) {
    		//hide the exception
    		log.error(e.getMessage());
    	}
    	return HibernateDataSource.hibernateConfig;
    }
    
    // Replaces the shared Configuration. Since initConfigAndSessionFactory loads only while this
    // is null, setting it first skips the file load; sessionFactory is left as it was and is set
    // separately through setSessionFactory.
    public static void setHibernateConfig(Configuration config) {
    	HibernateDataSource.hibernateConfig = config;
    }
    
    // Creates the shared Velocity engine on first use, with its log output sent to log4j. Later
    // calls return the same instance.
    public static VelocityEngine getVelocityEngine() throws Exception {
        if (vEngine != null)
          return vEngine;

        vEngine = new VelocityEngine();
        Properties p = new Properties();

        // route velocity log messages through log4j
        p.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.SimpleLog4JLogSystem");
        p.put("runtime.log.logsystem.log4j.category", "org.apache.Velocity");
        vEngine.init(p);

        return vEngine;
    }

    // Renders a custom HQL or SQL template, using parameters as the Velocity context and
    // operationName as the log tag. A render that Velocity reports as failed returns null instead
    // of text.
    public static String evaluate(String template, Map parameters, String operationName) throws Exception {
        StringWriter out = new StringWriter();

        VelocityContext context = new VelocityContext(parameters);
        if (!getVelocityEngine().evaluate(context, out, operationName, template))
          return null;

        return out.toString();
    }
    
    // Maps each key to its named-parameter placeholder so that templates emit bind markers rather
    // than raw values. Criteria {status:"open", id:7} become {status:":status", id:":id"}, so
    // "$criteria.status" renders ":status", which attachNamedParameters binds later.
    private static final Map replaceCriteriaValuesWithVariableNames(Map criteria) {
        Map map = new HashMap();
        Set keys = criteria.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            map.put(key, ":" + key);
        }
        return map;
    }
    
    // For add and update requests, returns a failure response for the first String value that
    // contains <, > , # or &, with the error filed under that field's name. It returns null when
    // nothing matches and for every other operation type. Only req.getValues() is scanned, and
    // entries with non-String keys or values are passed over.
    public DSResponse filterCrossSiteScript(DSRequest req) {
    	String operationType = req.getOperationType();
    	if(isAdd(operationType) || isUpdate(operationType)) {
    		Map values = req.getValues();
    		for(Iterator itr = values.keySet().iterator();itr.hasNext();) {
    			Object key = itr.next();
    			if(key instanceof String) {
    				Object value = values.get(key);
    				if(value instanceof String && value != null) {
    					if(((String)value).contains("<") ||((String)value).contains(">") || ((String)value).contains("#")|| ((String)value).contains("&")) {
			    			DSResponse validationFailure = new DSResponse();
					        validationFailure.setFailure();
					        ErrorReport errorReport = new ErrorReport();
					        errorReport.addError(key.toString(),"不能包含  “<”、“>”、“#”、“&”");
					        validationFailure.setErrorReport(errorReport);
					        return validationFailure;
    					}
	    			}
    			}
			}
    	}
    	return null;
    }

    // Handles one request end to end: validation, an optional read of the existing record, setting
    // up a session or transaction, then a Criteria fetch, a custom query fetch, a bean or Map save
    // or delete, or a custom update statement. A transaction started here is committed in the
    // finally block, or rolled back on error. A transaction passed in as the transactionObject
    // parameter is left open for its owner.
    public DSResponse execute(DSRequest req) throws Exception {

        String operationType = req.getOperationType();

        // These six operation types go through request validation and the character filter. Any
        // other type is handed entirely to the base implementation.
        if (isFetch(operationType) 		||
            isAdd(operationType)   		|| 
            isRemove(operationType)		||
            isUpdate(operationType) 	||
            isCustom(operationType) 	||
        	operationType.equals("replace")) {
            
        	//如果请求数据不合法，直接返回错误信息
	         DSResponse validationFailure = validateDSRequest(req);
	         if (validationFailure != null)
	            return validationFailure;
        
            //过滤系统中可能会有的跨站脚本攻击
	        validationFailure = filterCrossSiteScript(req);
	        if(validationFailure != null) {
	        	return validationFailure;
	        }
        } else {
            
            // all other operation types get the basic treatment
            DSResponse response = super.execute(req);
            return response;
        }

        String opType = req.getOperationType();

        // The log line is built only when INFO is enabled, because building it pretty-prints the
        // criteria and values. Several value sets are reported by their count only.
        if (log.isInfoEnabled()) {
            List values = req.getValueSets();
            JSTranslater jsTrans = JSTranslater.instance().enablePrettyPrinting(false);
            String valuesString = "";
            if (values != null)
              if (values.size() == 1)
                valuesString = "\tvalues: " + jsTrans.toJS(values.get(0));
              else
                valuesString = "\tvalues: " + values.size() + " valueSets";
            log.info("Performing " + opType + " operation with\n" +
                     (req.constraints() == null ? "" : "\tconstraints: " + req.constraints()) +
                     (req.outputs() == null ? "" : "\toutputs: " + req.outputs()) +
                     (req.getRawCriteria() == null ? "" : "\tcriteria: " + jsTrans.toJS(req.getRawCriteria())) +
                     valuesString);
        }

        // the first primary key field identifies the record for updates and removes
        Object primaryKey = (Object) getPrimaryKeys().get(0);
        // Only the first primary key is used, so with a composite key the other key fields play no
        // part in finding the record.
        Serializable id = (Serializable) req.getFieldValue(primaryKey);

        Object record = null;
        // The record is loaded in a session of its own that is closed at once, so the object later
        // passed to delete or saveOrUpdate in the working session is detached. With a null id or
        // no matching row, record stays null, and an update then builds a new object as an add
        // would.
        if (isRemove(req.getOperationType()) || isUpdate(req.getOperationType())) {

            // for removes and updates, retrieve a copy of the identified record
            // using a separate, short-lived session

            Session readSession = sessionFactory.openSession();
            try {
                if (id != null) {
                    record = readSession.get(entityName, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                readSession.close();
            }
        }

        // open a session or a transaction, as appropriate.
        Session session = null;
        boolean inlineTransaction = false;
        Transaction trx = null;
        try {
            if ((isAdd(req.getOperationType()) ||
                    isRemove(req.getOperationType()) ||
                    isUpdate(req.getOperationType()))) {

                // A caller can group several requests into one transaction by passing a
                // Transaction from startTransaction as the transactionObject parameter. Otherwise
                // a transaction is started here and marked inline, so this call ends it.
                trx = (Transaction) req.getParameter("transactionObject");
                if (trx == null) {
                    trx = startTransaction();
                    inlineTransaction = true;
                }
                // The session comes from the transactionInfo entry, so it is the session the
                // transaction was begun on. It is null for a Transaction that is not registered
                // there.
                session = getTransactionSession(trx);
            } else {
                // Fetch and custom requests run outside a transaction, in a session that the
                // finally block closes.
                session = sessionFactory.openSession();
            }

            DSResponse dsResponse;
            Map operationBinding;
            String customHQL;
            String customSQL;
            try {

                // dsResponse object to send back
                dsResponse = new DSResponse(this);
                dsResponse.setSuccess();

                // get operation binding blocks, which contain fixed criteria and other
                // operation-specific settings
                operationBinding =
                    req.getDataSource().getOperationBinding(req.getOperationType(),
                                                            req.getOperationId());

                // set up for custom HQL or SQL
                customHQL = null;
                customSQL = null;

                // When a binding declares both, customHQL takes precedence over customSQL on every
                // path below.
                if (operationBinding != null) {
                    customHQL = (String) operationBinding.get("customHQL");
                    customSQL = (String) operationBinding.get("customSQL");
                }

                // CUSTOM operation with no binding block?  There's nothing to do!
                if (isCustom(opType) && (customHQL == null && customSQL == null)) {
                    return dsResponse;
                }
            } catch (Exception ex) {
                if (inlineTransaction) {

                    // roll back the transaction started here
                    rollbackTransaction(trx);
                }
                // re-throw the exception
                throw ex;
            }

            // fetches, and CUSTOM operations not declared with sqlType "update",
            // are handled as queries; everything else as a storage operation
            if (isFetch(opType) ||
                (isCustom(opType) && !"update".equals(operationBinding.get("sqlType")))){

                // For custom operations operationBinding is never null at this point, because a
                // custom operation without a binding has already returned above.
                List results = null;

                if (customHQL == null && customSQL == null) {

                    // build a hibernate-y Criteria that will implement the filtering
                    // described by rawCriteria
                    Criteria criteria = buildCriteria(req, session);

                    // run the query, and process results accordingly
                    if (totalRows != 0) {
                        // totalRows was set by buildCriteria: -1 for an unpaged request, or the
                        // counted total for a paged one. The list query is therefore skipped only
                        // when a count came back as 0.
                        List sortBy = req.getSortByFields();
                        for (Iterator i = sortBy.iterator(); i.hasNext();) {
                            String sortByField = (String) i.next();
                            // skip sorting on fields declared with customSQL:true

                            DSField field = (DSField) getField((sortByField.startsWith("-") ? sortByField.substring(1).trim() : sortByField));
                            // A leading "-" means descending, so "-name" sorts on name in
                            // descending order. The field lookup strips the "-" so that the
                            // customSQL check sees the real field.
                            if (field != null && field.get("customSQL") != null) {
                                boolean custom = field.get("customSQL").toString().toLowerCase().equals("true");
                                if (custom) continue;
                            }
                            if (sortByField.startsWith("-"))
                                criteria.addOrder(Order.desc(sortByField.substring(1)));
                            else
                                criteria.addOrder(Order.asc(sortByField));
                        }
                        results = criteria.list();
                    } else {
                        //totalRows is 0, so skip the request and send back an empty response
                        results = new ArrayList();
                    }

                // else custom SQL or HQL -> run the declared query
                } else {

                    // make a Map to contain parameters to add to the templateContext
                    HashMap parameters = new HashMap();

                    // rawCriteria are added to the templateContext as "criteria"
                    Map criteriaNames = replaceCriteriaValuesWithVariableNames(req.getCriteria());
                    // criteria and where expose the same placeholder map, so a template can use
                    // either name.
                    parameters.put("criteria", criteriaNames);
                    parameters.put("where", criteriaNames);

                    // Add values to the templateContext as "values".
                    Map valueNames = replaceCriteriaValuesWithVariableNames(req.getValues());
                    parameters.put("values", valueNames);

                    // use a Hibernate query object to run the query.
                    org.hibernate.Query q = null;
                    boolean missingAliases = false;
                    String[] aliases = null;
                    // HQL results keep Hibernate's return aliases. Unaliased select expressions
                    // get aliases that parse as integers, and these are replaced below with text
                    // cut from the select clause.
                    if (customHQL != null) {
                        String queryString = evaluate(customHQL, parameters, opType);
                        q = session.createQuery(queryString);
                        aliases = q.getReturnAliases();

                        // derive names for unaliased select expressions from the select clause
                        if (aliases != null && queryString.trim().toLowerCase().startsWith("select ")) {
                            // The select list runs from after "select " up to the first " from ",
                            // found without regard to case. It is split on commas that lie outside
                            // parentheses and single quotes.
                            String selectClause = queryString.trim().substring("select ".length(), queryString.trim().toLowerCase().indexOf(" from "));
                            String[] fieldNames = new String[aliases.length];
                            int inParens = 0;
                            int tokenStart = 0;
                            int token = 0;
                            boolean inQuotes = false;
                            // For example, "select u.name, count(u.id) from User u" gives the
                            // tokens "u.name" and "count(u.id)"; the comma inside count's
                            // parentheses does not split.
                            for (int i = 0; i < selectClause.length(); i++) {
                                char c = selectClause.charAt(i);
                                if (c == '(' && !inQuotes) inParens++;
                                if (c == ')' && !inQuotes) inParens--;
                                if (c == '\'') inQuotes = !inQuotes;
                                if (c == ',' && inParens == 0 && !inQuotes) {
                                    fieldNames[token] = selectClause.substring(tokenStart, i).trim();
                                    // The exact three-character prefix and suffix shown are
                                    // stripped from a token when present.
                                    if (fieldNames[token].startsWith("`\"[")) fieldNames[token] = fieldNames[token].substring("`\"[".length());
                                    if (fieldNames[token].endsWith("`\"]")) fieldNames[token] = fieldNames[token].substring(0, fieldNames[token].length() - "`\"]".length());
                                    tokenStart = i + 1;
                                    token++;
                                }
                            }
                            // The text after the last comma is the final expression. The length
                            // check keeps a query with no aliases from writing into an empty
                            // fieldNames array.
                            if (aliases.length > 0) {
                                fieldNames[token] = selectClause.substring(tokenStart).trim();
                                if (fieldNames[token].startsWith("`\"[")) fieldNames[token] = fieldNames[token].substring("`\"[".length());
                                if (fieldNames[token].endsWith("`\"]")) fieldNames[token] = fieldNames[token].substring(0, fieldNames[token].length() - "`\"]".length());
                            }
                            for (int i = 0; i < aliases.length; i++) {
                                int field = -1;
                                // An alias that parses as an integer is read as a position in the
                                // select list. If the aliases come back as "0" and "1" for the
                                // query above, they become "u.name" and "count(u.id)", and
                                // missingAliases switches to the row conversion below.
                                try { field = Integer.parseInt(aliases[i]); } catch (NumberFormatException e) {}
                                if (field != -1) {
                                    missingAliases = true;
                                    aliases[i] = fieldNames[field].trim();
                                    // A derived name containing a space, +, |, &, / or * is
                                    // probably an expression rather than a property, so only a
                                    // warning is logged and the name is still used.
                                    if (aliases[i].indexOf(' ') != -1 ||
                                        aliases[i].indexOf('+') != -1 ||
                                        aliases[i].indexOf('|') != -1 ||
                                        aliases[i].indexOf('&') != -1 ||
                                        aliases[i].indexOf('/') != -1 ||
                                        aliases[i].indexOf('*') != -1) {
                                        log.warn("Found unlikely-looking field name '" + aliases[i] + "' whilst parsing HQL query. If this is an expression, try giving it an alias");
                                    }
                                }
                            }
                        }

                        // When every alias is a real name, Hibernate itself turns each row into a
                        // Map keyed by alias.
                        if (aliases != null && !missingAliases) q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
                    } else {
                        String queryString = evaluate(customSQL, parameters, opType);
                        q = session.createSQLQuery(queryString);

                        // Turn the result rows into Maps
                        q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
                    }

                    // set named parameters from the criteria, as long as there's
                    // a matching named parameter in the query statement.  Named
                    // parameters are used to avoid SQL injection.
                    attachNamedParameters(q, req.getCriteria());

                    // set named parameters for "values" properties
                    attachNamedParameters(q, req.getValues());

                    // Custom queries are not paged: the whole result is fetched and its size
                    // becomes totalRows.
                    results = q.list();
                    totalRows = results.size();

                    // turn Object[] rows into Maps keyed by the derived aliases
                    if (aliases != null && missingAliases) {
                        for (int i = 0; i < results.size(); i++) {
                            Object row = results.get(i);
                            // A single-column result comes back as a bare value, not an array, so
                            // it is wrapped to share the loop. A row ["a", 3] with the derived
                            // aliases above becomes {u.name=a, count(u.id)=3}.
                            Object[] values = row instanceof Object[] ? (Object[]) row : new Object[] {row};
                            Map map = new HashMap();
                            for (int j = 0; j < values.length; j++)
                                map.put(aliases[j], values[j]);
                            results.set(i, map);
                        }
                    }
                }

                // set totalRows if not already set
                if (totalRows == -1)
                    totalRows = results.size();

                dsResponse.setTotalRows(totalRows);

                long startRow = 0;
                long endRow = 0;
                // With a total of 0 the range stays 0 to 0. Otherwise endRow is startRow plus the
                // rows returned, so a start of 75 with 25 rows gives an end of 100; buildCriteria
                // may already have moved the request's start row back.
                if (totalRows != 0) {
                    startRow = req.getStartRow();
                    endRow = startRow + results.size();
                }

                dsResponse.setStartRow(startRow);
                dsResponse.setEndRow(endRow);
                // put the results into the DSResponse
                dsResponse.setData(results);

                // Non-fetch operations
            } else {
                if (customSQL == null && customHQL == null) {

                    // remove - also applies for custom remove
                    if (isRemove(opType)) {

                        try {
                            // Records of the two entities whose names end in .EntityUserByDept or
                            // .EntityUserComputer are stored as EntityUser. Their properties are
                            // copied onto a new EntityUser by castObject, and that entity is
                            // deleted or saved in their place.
                            if(entityName.endsWith(".EntityUserByDept") || entityName.endsWith(".EntityUserComputer")) {
                        		Object user = new EntityUser();
                        		castObject(record, user);
                        		session.delete(EntityUser.class.getName(), user);
                        	}else {
                        		session.delete(entityName, record);
                        	}
                        } catch (Exception e) {
                            log.error("Failed to delete record: " + DataTools.prettyPrint(record));
                            throw e;
                        }
                        // The response echoes the criteria that identified the removed record.
                        dsResponse.setData(req.getCriteria());

                    // add (and update) - incl. "update" type custom operations with no SQL
                    } else {

                        List valueSets = req.getValueSets();

                        // adding multiple records: save each value set separately
                        if (isAdd(req.getOperationType()) && valueSets.size() > 1) {
                            // With more than one value set, each one is saved on its own in the
                            // working session. The early return leaves the response without data,
                            // and the finally block still commits an inline transaction.
                            for (Iterator i = valueSets.iterator(); i.hasNext();) {
                                Map rec = (Map) i.next();
                                // When a bean class is known, each value set is copied onto a new
                                // instance of the class named by entityName. Otherwise the Map
                                // itself is handed to Hibernate.
                                if (beanClass != null) {
                                    Object bean = Reflection.instantiateClass(entityName);
                                    setProperties(rec, bean);
                                    try {
                                        session.saveOrUpdate(entityName, bean);
                                        incrementTransactionOpCount(trx);
                                    } catch (Exception e) {
                                        log.error("Failed to saveOrUpdate record: " + DataTools.prettyPrint(bean));
                                        throw e;
                                    }
                                } else {
                                    try {
                                        session.saveOrUpdate(entityName, rec);
                                        incrementTransactionOpCount(trx);
                                    } catch (Exception e) {
                                        log.error("Failed to saveOrUpdate record: " + DataTools.prettyPrint(rec));
                                        throw e;
                                    }
                                }
                            }
                            return dsResponse;
                        } else if (record == null){

                            // no matching record found, create new object for add
                            if (beanClass != null) {
                                record = Reflection.instantiateClass(entityName);

                            // if this isn't a bean, the record is a Map
                            } else
                                record = new HashMap();
                        }

                        //merge the new values into record
                        if (record instanceof Map)
                            record = DataTools.mapMerge(req.getValues(), (Map) record);
                        else
                            setProperties(req.getValues(), record);

                        // record now holds either the loaded object or a new one, with the request
                        // values applied by mapMerge for Maps or by setProperties for beans. Each
                        // successful save adds one to the transaction's operation count.
                        try {
                            if(entityName.endsWith(".EntityUserByDept") || entityName.endsWith(".EntityUserComputer")) {
                        		EntityUser user = new EntityUser();
                        		castObject(record, user);
                        		session.saveOrUpdate(EntityUser.class.getName(), user);
                        		// The saved EntityUser's id is copied onto record through its
                        		// setId, so the response data carries that id.
                        		setIDFromSrc2Dist(user, record);
                        	}else {
                        		session.saveOrUpdate(entityName, record);
                        	}
                            
                            
                            incrementTransactionOpCount(trx);
                        } catch (Exception e) {
                            log.error("Failed to saveOrUpdate record: " + DataTools.prettyPrint(record));
                            if(entityName.endsWith(".EntityUserByDept") || entityName.endsWith(".EntityUserComputer")) {
                            	// An exact ConstraintViolationException class on these two
                            	// entities is rethrown with a message that includes the record.
                            	if(e.getClass().equals(ConstraintViolationException.class)) {
                            		throw new Exception("系统中已存在用户名为:"
                                			+ record+ "的用户,输入的用户名无效!");
                            	}
                            }
                            throw e;
                        }

                        dsResponse.setData(record);
                    }

                // custom HQL or SQL declared for a storage operation
                } else {

                    // make a Map to contain parameters to add to the templateContext
                    HashMap parameters = new HashMap();

                    // rawCriteria are added to the templateContext as "criteria"
                    Map criteriaNames = replaceCriteriaValuesWithVariableNames(req.getCriteria());
                    parameters.put("criteria", criteriaNames);
                    parameters.put("where", criteriaNames);

                    // Add values to the templateContext as "values".
                    Map valueNames = replaceCriteriaValuesWithVariableNames(req.getValues());
                    parameters.put("values", valueNames);

                    // use a Hibernate query object to run the query.
                    org.hibernate.Query q = null;
                    // Storage statements use the same placeholder templates and parameter binding
                    // as custom fetches, but they run through executeUpdate.
                    if (customHQL != null) {
                        String queryString = evaluate(customHQL, parameters, opType);
                        q = session.createQuery(queryString);
                    } else {
                        String queryString = evaluate(customSQL, parameters, opType);
                        q = session.createSQLQuery(queryString);
                    }

                    // set named parameters from the criteria, as long as there's
                    // a matching named parameter in the query statement.  Named
                    // parameters are used to avoid SQL injection.
                    attachNamedParameters(q, req.getCriteria());

                    // set named parameters for "values" properties
                    attachNamedParameters(q, req.getValues());

                    // execute the update or delete query
                    int affectedRows = q.executeUpdate();
                    // A positive count sets invalidateCache on the response. Zero rows only logs a
                    // warning, and the response still reports success.
                    dsResponse.setAffectedRows(affectedRows);
                    if (affectedRows > 0)
                      dsResponse.setInvalidateCache(true);
                    else
                      log.warn(opType + " operation affected no rows");

                    if (isRemove(opType)) {
                        dsResponse.setData(req.getCriteria());
                    } else {
                        // Custom update statements send no data back, while add and update echo
                        // the submitted values.
                        if (!isCustom(opType))
                          dsResponse.setData(req.getValues());
                    }

                }
            }

            // return the DSResponse
            return dsResponse;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag first keeps the finally block from committing a transaction that
            // was just rolled back.
            if (inlineTransaction) {
                inlineTransaction = false;
                rollbackTransaction(trx);
            }
            throw e;
        } finally {
            // A caller-supplied transaction is neither committed nor closed here, while a plain
            // session is closed. Transaction sessions are closed by commitTransaction or
            // rollbackTransaction.
            if (trx != null) {
                if (inlineTransaction) commitTransaction(trx);
            } else if (session != null) {
                session.close();
            }
        }
    }

    // Binds each map entry whose key appears as a named parameter in q. Entries the query does not
    // reference are skipped, and query parameters missing from the map stay unbound. Long,
    // Integer, Float and Double values use the matching typed setter, and anything else goes
    // through setParameter. For example, {id: 7L, name: "x"} against "... where id = :id" binds
    // only id, as a long.
    private static final void attachNamedParameters(org.hibernate.Query q, Map criteria) {
        String[] named = q.getNamedParameters();

        // A null or empty map binds nothing.
        if (criteria == null || criteria.size() <= 0) return;

        Set keys = criteria.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            Object value = criteria.get(key);

            // skip 'key' if not referenced in the query
            boolean mapIt = false;
            for (int j = 0; j < named.length; j++) {
                if (named[j].equals(key)) {
                    mapIt = true;
                    break;
                }
            }

            // map 'key' if referenced in the query
            if (mapIt) {
                if (value instanceof Long)
                    q.setLong(key, ((Long) value).longValue());
                else if (value instanceof Integer)
                    q.setInteger(key, ((Integer) value).intValue());
                else if (value instanceof Float)
                    q.setFloat(key, ((Float) value).floatValue());
                else if (value instanceof Double)
                    q.setDouble(key, ((Double) value).doubleValue());
                else
                    q.setParameter(key, criteria.get(key)); /* Hibernate figures it out */
            }
        }
    }

    // Adds each criterion to criteria and returns the same object. buildCriteria calls it twice
    // because the paged path needs a second, fresh Criteria with the same filters.
    private final org.hibernate.Criteria addAllCriterions(org.hibernate.Criteria criteria, List criterions) {
        for (Iterator i = criterions.iterator(); i.hasNext();) {
            criteria.add((org.hibernate.criterion.Criterion) i.next());
        }
        return criteria;
    }

    /**
     * Builds a Hibernate Criteria for the request using a newly opened session.
     */
    public org.hibernate.Criteria getCriteria(DSRequest dsRequest) throws Exception {
        // The session opened here is not closed by this method and must stay open while the
        // returned Criteria is used. buildCriteria also sets totalRows and may adjust the
        // request's paging.
        Session session = sessionFactory.openSession();
        Criteria crit = buildCriteria(dsRequest, session);
        return crit;
    }

    // Translates the request criteria into Hibernate Criterions on entityName and, for paged
    // requests, counts the matches and applies the page window. As side effects it sets totalRows
    // (-1 when unpaged, otherwise the count) and may change the request's start row and batch
    // size.
    private final org.hibernate.Criteria buildCriteria(DSRequest req,
                                                       Session session) throws Exception {

        // List to hold the Criterions we add to the query. They are actually
        // added after the fact due to pagination considerations
        List criterions = new ArrayList();

        Iterator i;

        // Criterions are derived from the client-supplied "criteria" Map.
        Map rCriteria = req.getCriteria();
        if (rCriteria != null) {
            // Criteria come either as a simple field/value Map, or as
            // AdvancedCriteria (marked by "_constructor"), whose nested
            // "criteria" List is parsed recursively.

            // If the criteria is in simple field/value form
            if (rCriteria.get("_constructor") == null ||
                !rCriteria.get("_constructor").equals("AdvancedCriteria")) {

                // Generate a Hibernate Criterion for each field criterion;
                // they are ANDed together.

                boolean isFilter =
                    "substring".equals(req.getOperationProperty("textMatchStyle"));

                boolean startsWith =
                  "startsWith".equals(req.getOperationProperty("textMatchStyle"));

                // In the simple form each entry becomes one Criterion, and addAllCriterions ANDs
                // them all. castValue returns null for an undeclared field, so such entries are
                // dropped at the null check.
                i = rCriteria.keySet().iterator();
                while (i.hasNext()) {
                    String fieldName = (String) i.next();
                    Object value = castValue(rCriteria.get(fieldName), fieldName);
                    if (value == null) continue;

                    org.hibernate.criterion.Criterion criterion = null;

                    DSField field = getField(fieldName);

                    if (field == null) {
                        // Ignore criteria for undeclared fields
                        log.info("ignoring criteria for undeclared field '" + fieldName + '\'');
                        continue;
                    }
                    String fieldType = field.getType();

                    // A List value matches any of its items, so {status: ["a","b"]} becomes status
                    // = 'a' OR status = 'b'.
                    if (value instanceof List) {
                        criterion = Restrictions.disjunction();
                        for (Iterator j = ((List)value).iterator(); j.hasNext();) {
                            ((org.hibernate.criterion.Disjunction)criterion).add(Restrictions.eq(fieldName, j.next()));
                        }
                    } else if (isFilter &&
                               ("text".equals(fieldType) || "string".equals(fieldType)))
                    {
                        // With textMatchStyle "substring", text and string fields match anywhere,
                        // so "ab" becomes like '%ab%', and "startsWith" gives 'ab%'. Other field
                        // types fall through to equality.
                        criterion = Restrictions.like(fieldName, value.toString(), MatchMode.ANYWHERE);
                    } else if (startsWith &&
                        ("text".equals(fieldType) || "string".equals(fieldType)))
                    {
                        criterion = Restrictions.like(fieldName, value.toString(), MatchMode.START);
                    } else {
                        criterion = Restrictions.eq(fieldName, value);
                    }
                    criterions.add(criterion);
                }

            // If the criteria is in recursive form
            } else {

                // strict SQL null handling is opt-in via a special criteria key
                strictSQLFiltering = false;
                // Only this branch sets strictSQLFiltering. It is reset to false and becomes true
                // only for Boolean.TRUE or the exact string "true"; it decides whether the
                // comparison builders add their null-handling terms.
                Object strictMode = rCriteria.get("strictSQLFiltering");
                if (strictMode != null &&
                    ((strictMode instanceof Boolean && strictMode.equals(Boolean.TRUE)) ||
                     (strictMode instanceof String && strictMode.equals("true")))) {
                    strictSQLFiltering = true;
                }

                org.hibernate.criterion.Criterion wk = null;

                // The whole tree yields one criterion. It is null when the top level produces
                // nothing, which leaves the query unfiltered.
                wk = parseAdvancedCriteria_(rCriteria);
                if (wk!=null) criterions.add(wk);
            }
        }

        // create Criteria object

        org.hibernate.Criteria criteria = session.createCriteria(entityName);
        addAllCriterions(criteria, criterions);

        // For paged requests, count the matching rows first with a row-count
        // projection, then build a fresh Criteria for the requested page.
        totalRows = -1;
        // Paging works in steps: widen batchSize to the requested window, count the matches with a
        // rowCount projection, move the start back if the page would run past the end, then
        // rebuild the Criteria, because the projection replaced the entity result.
        if(req.isPaged()) {

            // First adjust batch size based on endRow
            if (req.getEndRow() != -1) {

                // For example, with startRow 90, endRow 115 and batchSize 20, the window of 25
                // exceeds 20, so batchSize becomes 25.
                if ((req.getEndRow() - req.getStartRow()) > req.getBatchSize()) {
                    req.setBatchSize(req.getEndRow() - req.getStartRow());
                }
            }

            // Return the total row count; criteria for this new query should be identical
            criteria.setProjection(Projections.rowCount());


            // A null count is taken as 0, which later makes execute skip the list query.
            Long rowCount = (Long) criteria.uniqueResult();
            totalRows = rowCount == null ? 0 : rowCount.intValue();

            // If the requested page lies beyond the end of the result set,
            // start at an earlier place.
            if (req.getStartRow() > totalRows || totalRows - req.getStartRow() < req.getBatchSize()) {
                // Continuing the example with 100 matches: 100 - 90 = 10 is below 25, so the start
                // moves to max(100 - 25, 0) = 75 and the page returns rows 75 to 99. With only 10
                // matches the start moves to 0.
                long newStartRow = Math.max(totalRows - req.getBatchSize(),0);
                req.setStartRow(newStartRow);
            }
            // The first Criteria still carries the rowCount projection, so a new one gets the same
            // criterions plus the page window.
            criteria = session.createCriteria(entityName);
            addAllCriterions(criteria, criterions);
            criteria.setMaxResults((int) req.getBatchSize());
            criteria.setFirstResult((int) req.getStartRow());
        }

        return criteria;
    }

    // Entry point for an AdvancedCriteria map; all the work is done in parseCriteriaRecursively.
    private final org.hibernate.criterion.Criterion parseAdvancedCriteria_(Map rCrit)
      throws Exception {
      // dispatch to recursive method

      return parseCriteriaRecursively(rCrit);
    }

    // Converts one AdvancedCriteria node into a Criterion, parsing its nested "criteria" List
    // first so that junction operators can combine the results. Children that yield null are left
    // out of the junction.
    private final org.hibernate.criterion.Criterion parseCriteriaRecursively(Map rCrit)
      throws Exception {

      org.hibernate.criterion.Criterion o = null;

      // Recurse for subcriteria
      List subCriterions = new ArrayList();
      Object subCriteria = rCrit.get("criteria");
      if (subCriteria != null) {
        if (!(subCriteria instanceof List)) {
          log.warn("Found a subcriteria that was not a List - using empty ArrayList");
          subCriteria = new ArrayList();
        }

        // A child that is not a Map is logged and skipped, and its siblings are still parsed.
        for (Iterator i = ((List)subCriteria).iterator(); i.hasNext();) {
          Object map = i.next();
          if (!(map instanceof Map)) {
            log.error("Found a subcriterion that was not a Map");
            continue;
          }
          o = parseCriteriaRecursively((Map) map);
          if (o!=null) subCriterions.add(o);
        }
      }

      // fields declared with customSQL:true are not filtered here
      DSField field = getField((String) rCrit.get("fieldName"));
      // A node on a customSQL field yields null, so its parent ignores it: and(a, b), with b on a
      // customSQL field, filters on a alone.
      if (field != null && field.get("customSQL") != null) {
                boolean customSQL = field.get("customSQL").toString().toLowerCase().equals("true");
                 if (customSQL) return null;
      }

      // Dispatch by operator type
      String operator = (String) rCrit.get("operator");
      if (operator == null) {
        log.error("Found a null operator");
      } else if (operator.equals("and") ||
               operator.equals("or") ||
               operator.equals("not")) {
          // "and" becomes a conjunction of the children. "or" and "not" both build a disjunction,
          // which "not" then negates, so not(a, b) matches rows where neither a nor b holds.
          if (operator.equals("and"))
            o = Restrictions.conjunction();
          else
            o = Restrictions.disjunction();

          for (int i = 0; i < subCriterions.size(); i++) {
            ((org.hibernate.criterion.Junction) o).add((org.hibernate.criterion.Criterion) subCriterions.get(i));
          }

          if (operator.equals("not"))
            o = Restrictions.not(o);
      } else if (operator.equals("contains") ||
               operator.equals("iContains") ||
               operator.equals("startsWith") ||
               operator.equals("iStartsWith") ||
               operator.equals("endsWith") ||
               operator.equals("iEndsWith")) {
          // The contains, startsWith and endsWith forms go to stringComparison, where an "i"
          // prefix means the match ignores case. The not... forms below reuse it with negate set.
          o = stringComparison(operator, rCrit, false);
      } else if (operator.equals("notContains") ||
               operator.equals("iNotContains") ||
               operator.equals("notStartsWith") ||
               operator.equals("iNotStartsWith") ||
               operator.equals("notEndsWith") ||
               operator.equals("iNotEndsWith")) {
          o = stringComparison(operator, rCrit, true);
      } else if (operator.equals("equals") ||
               operator.equals("notEqual") ||
               operator.equals("greaterThan") ||
               operator.equals("greaterOrEqual") ||
               operator.equals("lessThan") ||
               operator.equals("lessOrEqual") ||
               operator.equals("between") ||
               operator.equals("betweenInclusive")) {
          // The equality, ordering and range operators share valueComparison, which first casts
          // the value to the field type.
          o = valueComparison(operator, rCrit);
      } else if (operator.equals("isNull") ||
               operator.equals("notNull")) {
          o = nullComparison(operator, rCrit);
      } else if (operator.equals("inSet") ||
               operator.equals("notInSet")) {
          o = setComparison(operator, rCrit, operator.equals("notInSet"));
      } else if (operator.equals("equalsField") ||
               operator.equals("notEqualField")) {
          o = fieldComparison(operator, rCrit, operator.equals("notEqualField"));
      } else if (operator.equals("regexp") ||
               operator.equals("iregexp")) {
          // Regular-expression operators return null here, so they add no filter.
          log.info("'regexp' and 'iregexp' conditions are ignored on the server");
      } else {
        log.warn("Found unknown operator " + operator);
      }

      return o;
    }

    // Builds a LIKE criterion for one text-type field. When the field is not text it returns a
    // fixed false restriction, or null (no filter) for the negated forms. A null value is treated
    // as the empty string, so "contains" with no value matches every non-null value.
    private final org.hibernate.criterion.Criterion stringComparison(String operator, Map rCrit, boolean negate)
      throws Exception {

      org.hibernate.criterion.Criterion hbCriterion = null;

      String fieldName = (String) rCrit.get("fieldName");
      if (fieldName == null) {
        log.error("Found a null fieldName");
        return null;
      }

      DSField thisField = getField(fieldName);
      if (thisField == null) {
        log.error("Field " + fieldName + " is unknown!");
        return null;
      }

      // getSimpleBaseType maps the declared type to its base type, and an unresolvable type counts
      // as text.
      String columnType = getSimpleBaseType(thisField.getType());
      if (columnType == null) columnType = "text";
      if (!"text".equals(columnType)) {
          // string operators on non-text fields match nothing
          if (negate) return null;
          else return Restrictions.sqlRestriction("1 = 2");
      }

      Object objVal = rCrit.get("value");
      if (objVal == null) objVal = "";
      String value = objVal.toString();
      // The match mode is picked by substring. Names containing "artsWith" (startsWith,
      // iStartsWith, notStartsWith, iNotStartsWith) anchor at the start, names containing
      // "ndsWith" anchor at the end, and the rest match anywhere.
      MatchMode matchMode = MatchMode.ANYWHERE;
      if (operator.indexOf("artsWith") != -1) matchMode = MatchMode.START;
      if (operator.indexOf("ndsWith") != -1) matchMode = MatchMode.END;

      // Operators whose name starts with "i" use Hibernate's case-insensitive ilike.
      if (operator.startsWith("i")) {
        hbCriterion = Restrictions.ilike(fieldName, value, matchMode);
      } else {
        // MySQL: force a case-sensitive comparison
        if (((SessionFactoryImplementor)sessionFactory).getDialect()
              instanceof MySQLDialect) {
          // On a MySQL dialect the plain forms use LIKE BINARY so that the match is
          // case-sensitive, and the wildcards are added by hand: "ab" becomes "%ab%" for contains,
          // "ab%" for startsWith and "%ab" for endsWith. Hibernate replaces {alias} with the root
          // table alias.
          String sql = "{alias}." + fieldName + " like binary ?";
          String compare = value;
          if (matchMode == MatchMode.ANYWHERE || matchMode == MatchMode.END)
            compare = "%" + compare;
          if (matchMode == MatchMode.ANYWHERE || matchMode == MatchMode.START)
            compare = compare + '%';
          hbCriterion = Restrictions.sqlRestriction(sql, compare, Hibernate.STRING);
        } else {
          hbCriterion = Restrictions.like(fieldName, value, matchMode);
        }
      }

      // In the default non-strict mode the match also requires a non-null field. The negated form,
      // NOT(like AND not null), therefore includes rows where the field is null.
      if (!strictSQLFiltering) {
        hbCriterion = Restrictions.and(hbCriterion, Restrictions.isNotNull(fieldName));
      }

      if (negate) hbCriterion = Restrictions.not(hbCriterion);

      return hbCriterion;
    }

    // Builds equality, ordering and range criteria after casting value, start and end to the field
    // type. A type mismatch, or a Date against a text field, short-circuits to a criterion that
    // matches nothing, everything or only null rows, depending on the operator.
    private final org.hibernate.criterion.Criterion valueComparison(String operator, Map rCrit)
      throws Exception{
      org.hibernate.criterion.Criterion o = null;

      String fieldName = (String) rCrit.get("fieldName");
      if (fieldName == null) {
        log.error("Found a null fieldName");
        return null;
      }

      DSField thisField = getField(fieldName);
      if (thisField == null) {
        log.error("Field " + fieldName + " is unknown!");
        return null;
      }

      // value serves the single-value operators, while start and end serve between and
      // betweenInclusive.
      Object value = rCrit.get("value"),
             start = rCrit.get("start"),
             end = rCrit.get("end");

      String columnType = getSimpleBaseType(thisField.getType());
      if (columnType == null) columnType = "text";
      // This test runs before casting, because castValue would turn a Date into a String for a
      // field declared as text.
      if ("text".equals(columnType) &&
          (      value instanceof Date ||
                 start instanceof Date ||
                 end instanceof Date
          )
      ) {
          // date criteria against a text field match nothing
          if (operator.equals("notEqual")) return null;
          else return Restrictions.sqlRestriction("1 = 2");
      }

      // After casting, a numeric string for an integer field becomes a Long, so "42" becomes 42L.
      // An unparseable string stays a String and is caught by the mismatch test below.
      value = castValue(value, fieldName);
      start = castValue(start, fieldName);
      end = castValue(end, fieldName);

      // If the fieldType and the criteria type don't match, decide to match all
      // records or none based on the operator.
      if (       ( "integer".equals(columnType) && value != null && !(value instanceof Long) )
              || ( "float".equals(columnType) && value != null && !(value instanceof Double) )
              || ( "date".equals(columnType) && value != null && !(value instanceof java.util.Date) )
              || ( "integer".equals(columnType) && start != null && !(start instanceof Long) )
              || ( "float".equals(columnType) && start != null && !(start instanceof Double) )
              || ( "date".equals(columnType) && start != null && !(start instanceof java.util.Date) )
              || ( "integer".equals(columnType) && end != null && !(end instanceof Long) )
              || ( "float".equals(columnType) && end != null && !(end instanceof Double) )
              || ( "date".equals(columnType) && end != null && !(end instanceof java.util.Date) )
      ) {

          // On a mismatch, notEqual matches all rows in non-strict mode (no filter) or all
          // non-null rows in strict mode (a field equal to itself). lessThan and lessOrEqual match
          // rows with a null field outside strict mode. Every other case matches nothing, since a
          // field is never unequal to itself.
          if (operator.equals("notEqual")) {

              if (strictSQLFiltering) {
                  return Restrictions.eqProperty(fieldName, fieldName);
              } else return null;

          } else if (operator.equals("lessThan") || operator.equals("lessOrEqual")) {

            if (strictSQLFiltering) {
                return Restrictions.and(Restrictions.neProperty(fieldName, fieldName), Restrictions.isNull(fieldName));
            } else return Restrictions.isNull(fieldName);

          } else {

            // criteria / field type mismatch - match no records
            if (strictSQLFiltering) {
                return Restrictions.and(Restrictions.neProperty(fieldName, fieldName), Restrictions.isNull(fieldName));
            } else return Restrictions.sqlRestriction("1 = 2");
          }
      }

      // Non-strict mode treats null as a real value: equals null becomes IS NULL, notEqual null
      // becomes IS NOT NULL, and notEqual x also takes rows whose field is null. Strict mode
      // passes the value straight to Hibernate's eq and ne.
      if (operator.equals("equals")) {
        if (strictSQLFiltering) {
          o = Restrictions.eq(fieldName, value);
        } else {
          if (value != null) {
            o = Restrictions.and(Restrictions.eq(fieldName, value), Restrictions.isNotNull(fieldName));
          } else {
            o = Restrictions.isNull(fieldName);
          }
        }
      } else if (operator.equals("notEqual")) {
        if (strictSQLFiltering) {
          o = Restrictions.ne(fieldName, value);
        } else {
          if (value != null) {
            o = Restrictions.or(Restrictions.ne(fieldName, value), Restrictions.isNull(fieldName));
          } else {
            o = Restrictions.isNotNull(fieldName);
          }
        }
      } else if (operator.equals("greaterThan")) {
        if (strictSQLFiltering) {
          o = Restrictions.gt(fieldName, value);
        } else {
          if (value != null) o = Restrictions.and(Restrictions.gt(fieldName, value), Restrictions.isNotNull(fieldName));
        }
      } else if (operator.equals("greaterOrEqual")) {
        if (strictSQLFiltering) {
          o = Restrictions.ge(fieldName, value);
        } else {
          if (value != null) o = Restrictions.and(Restrictions.ge(fieldName, value), Restrictions.isNotNull(fieldName));
        }
      } else if (operator.equals("lessThan")) {
        if (strictSQLFiltering) {
          o = Restrictions.lt(fieldName, value);
        } else {
          // Outside strict mode, null fields count as below any value: lessThan and lessOrEqual
          // include them, while greaterThan and greaterOrEqual exclude them. A null value leaves o
          // null, which means no filter.
          if (value != null) o = Restrictions.or(Restrictions.lt(fieldName, value), Restrictions.isNull(fieldName));
        }
      } else if (operator.equals("lessOrEqual")) {
        // extend a date value to the last millisecond of that day
        if (value instanceof Date) {
          ((Date) value).setTime(((Date) value).getTime() + 86400000 - 1);
        }
        // The Date object from the request was changed in place above, so a value at midnight is
        // compared as 23:59:59.999 of the same day.
        if (strictSQLFiltering) {
          o = Restrictions.le(fieldName, value);
        } else {
          if (value != null) o = Restrictions.or(Restrictions.le(fieldName, value), Restrictions.isNull(fieldName));
        }
      } else if (operator.equals("between")) {
        // between excludes both ends, so start 10 and end 20 match 11 to 19 on an integer field.
        // Outside strict mode a missing end keeps only the lower bound, and a missing start also
        // takes rows whose field is null.
        if (strictSQLFiltering) {
          o = Restrictions.and(Restrictions.gt(fieldName, start), Restrictions.lt(fieldName, end));
        } else {
          if (start == null && end != null) {
            o = Restrictions.or(Restrictions.lt(fieldName, end), Restrictions.isNull(fieldName));
          } else if (start != null && end == null) {
            o = Restrictions.gt(fieldName, start);
          } else if (start != null && end != null) {
            o = Restrictions.conjunction().add(Restrictions.gt(fieldName, start)).add(Restrictions.lt(fieldName, end)).add(Restrictions.isNotNull(fieldName));
          }
        }
      } else if (operator.equals("betweenInclusive")) {
        // betweenInclusive uses SQL BETWEEN, which includes both ends, with the same handling of a
        // missing bound. When both bounds are null, o stays null.
        if (strictSQLFiltering) {
          o = Restrictions.between(fieldName, start, end);
        } else {
          if (start == null && end != null) {
            o = Restrictions.or(Restrictions.le(fieldName, end), Restrictions.isNull(fieldName));
          } else if (start != null && end == null) {
            o = Restrictions.ge(fieldName, start);
          } else if (start != null && end != null) {
            o = Restrictions.and(Restrictions.between(fieldName, start, end), Restrictions.isNotNull(fieldName));
          }
        }
      }

      return o;
    }

    // Builds IS NULL or IS NOT NULL on a declared field. A missing or unknown fieldName yields
    // null, so the node adds no filter.
    private final org.hibernate.criterion.Criterion nullComparison(String operator, Map rCrit) {
      org.hibernate.criterion.Criterion hbCriterion = null;

      String fieldName = (String) rCrit.get("fieldName");
      if (fieldName == null) {
        log.error("Found a null fieldName");
        return null;
      }

      DSField thisField = getField(fieldName);
      if (thisField == null) {
        log.error("Field " + fieldName + " is unknown!");
        return null;
      }

      if (operator.equals("isNull")) {
        hbCriterion = Restrictions.isNull(fieldName);
      } else if (operator.equals("notNull")) {
        hbCriterion = Restrictions.isNotNull(fieldName);
      }
      return hbCriterion;
    }

    // Builds an IN criterion from value, which may be a single item or a List. Entries are cast to
    // the field type, mismatches are dropped, and the result is ANDed with NOT NULL. notInSet
    // negates the whole, so it also matches rows where the field is null.
    private final org.hibernate.criterion.Criterion setComparison(String operator, Map rCrit, boolean negate) {
      org.hibernate.criterion.Criterion hbCriterion = null;

      String fieldName = (String) rCrit.get("fieldName");
      if (fieldName == null) {
        log.error("Found a null fieldName");
        return null;
      }

      DSField thisField = getField(fieldName);
      if (thisField == null) {
        log.error("Field " + fieldName + " is unknown!");
        return null;
      }

      // A missing value becomes an empty list and a scalar becomes a one-item list. A List that
      // came from the request is modified in place below.
      Object value = rCrit.get("value");
      if (value == null) value = new ArrayList();
      if (!(value instanceof List)) {
          Object val = value;
          value = new ArrayList();
          ((List)value).add(val);
      }

      // Entries whose type doesn't match the field type are replaced by null
      // and then dropped; a null that was originally present is kept.
      boolean containsNull = ((List)value).contains(null);
      int size = ((List)value).size();
      // For an integer field with ["3", "x", null], "3" becomes 3L, while "x" stays a String and
      // is blanked to null, leaving [3L, null, null]. The nulls are then stripped to [3L], and one
      // null is put back because the input held one, giving [3L, null].
      for (int i = 0; i < size; i++) {
          Object work = ((List)value).get(i);
          work = castValue(work, fieldName);
          if     ( ("integer".equals(thisField.getType()) && work != null && !(work instanceof Long)  )
                || ( "float".equals(thisField.getType()) && work != null && !(work instanceof Double)  )
                || ( "date".equals(thisField.getType()) && work != null && !(work instanceof java.util.Date)  ) ) {
                ((List)value).set(i, null);
          } else {
            ((List)value).set(i, work);
          }
      }

      while(((List)value).contains(null)) {
          ((List)value).remove(null);
      }
      if (containsNull) ((List)value).add(null);

      // An empty list becomes an always-false restriction, so inSet [] matches nothing and
      // notInSet [] matches everything.
      if (((List)value).isEmpty()) {
          hbCriterion = Restrictions.sqlRestriction("2 = 1");

      } else {
            hbCriterion = Restrictions.and(Restrictions.in(fieldName, ((List)value)), Restrictions.isNotNull(fieldName));
      }

      if (negate) hbCriterion = Restrictions.not(hbCriterion);

      return hbCriterion;
    }

    // Compares two fields of the same record: both null counts as equal, and otherwise both must
    // be non-null and equal; notEqualField negates that. The other field's name is taken from
    // value and looked up in dsFields.
    private final org.hibernate.criterion.Criterion fieldComparison(String operator, Map rCrit, boolean negate) {
      org.hibernate.criterion.Criterion hbCriterion = null;

      String fieldName = (String) rCrit.get("fieldName");
      if (fieldName == null) {
        log.error("Found a null fieldName");
        return null;
      }

      DSField thisField = getField(fieldName);
      if (thisField == null) {
        log.error("Field " + fieldName + " is unknown!");
        return null;
      }

      String otherFieldName = (String) rCrit.get("value");
      if (otherFieldName == null) {
        log.error("Found a null 'other' fieldName in a field comparison");
        return null;
      }

      DSField otherField = (DSField) dsFields.get(otherFieldName);
      if (otherField == null) {
        log.error("Field " + otherFieldName + " is unknown!");
        return null;
      }
      // For fields with different declared types, equalsField matches nothing and notEqualField
      // adds no filter.
      if (!thisField.getType().equals(otherField.getType())) {
          // fields of different types never compare equal
          if (negate) return null;
          else return Restrictions.sqlRestriction("1 = 2");
      }

      hbCriterion =
          Restrictions.or(
              Restrictions.and(Restrictions.isNull(fieldName), Restrictions.isNull(otherFieldName)),
              Restrictions.and(Restrictions.eqProperty(fieldName, otherFieldName), Restrictions.and(Restrictions.isNotNull(fieldName), Restrictions.isNotNull(otherFieldName)))
          );

      if (negate) hbCriterion = Restrictions.not(hbCriterion);

      return hbCriterion;
    }

    // Casts a criterion value to the declared field type. Strings become Long for integer and
    // sequence fields and Double for float fields, and any non-String value for a text field
    // becomes its toString. An undeclared field yields null whatever the value. For example, "3.5"
    // on a float field gives 3.5d, while "abc" on an integer field stays "abc" with a warning.
    private final Object castValue(Object value, String fieldName) {
        DSField thisField = getField(fieldName);
        if (thisField == null) return null;

        // String values that are meant to be numerical should be cast as such
        if (value instanceof String) {
          try {
            if ("integer".equals(thisField.getType()) ||
                "sequence".equals(thisField.getType())) {
              Long temp = new Long((String) value);
              value = temp;
            }
            if ("float".equals(thisField.getType())) {
              Double temp = new Double((String) value);
              value = temp;
            }
          } catch (Exception dontCare) {
            // leave the value as a String; callers handle the type mismatch
            log.warn("String '" + value + "' was passed as filter criteria for non-String field " + fieldName + ". We could not parse it.");
          }
        }

        if (value != null &&
            !(value instanceof String) &&
            "text".equals(thisField.getType())) {
          value = value.toString();
        }
        return value;
    }

    // Uses the table name as the ID and caches the result.
    public static com.belvenix.datasource.DataSource fromTable(String tableName,
                                                                String schema)
                throws Exception {
        return fromTable(tableName,
                         schema,
                         tableName, // use table name as ID
                         true,
                         null);
    }

    // Uses the table name as the ID, with caching chosen by cacheDS.
    public static com.belvenix.datasource.DataSource fromTable(String tableName,
                                                                String schema,
                                                                boolean cacheDS)
                throws Exception {
        return fromTable(tableName,
                         schema,
                         tableName, // use table name as ID
                         cacheDS,
                         null);
    }

    // Uses an explicit ID and caches the result.
    public static com.belvenix.datasource.DataSource fromTable(String tableName,
                                                                String schema,
                                                                String ID)
                throws Exception {
        return fromTable(tableName,
                         schema,
                         ID,
                         true,
                         null);
    }

    // Derives a data source from JDBC table metadata by delegating to SQLDataSource.fromTable with
    // serverType "hibernate". The call borrows a connection from a Hibernate session, and the
    // finally block closes that session whether or not derivation fails.
    public static com.belvenix.datasource.DataSource fromTable(String tableName,
                                                                String schema,
                                                                String ID,
                                                                boolean cacheDS,
                                                                Map overriddenFields)
                throws Exception {
        Connection conn = getConnection();
        com.belvenix.datasource.DataSource ds;
        try {
            ds =
                com.belvenix.sql.SQLDataSource.fromTable(conn,
                                              tableName,
                                              schema,
                                              ID,
                                              "hibernate",
                                              null,
                                              null,
                                              cacheDS,
                                              overriddenFields);
        } finally {
            freeConnection(conn);
        }
        return ds;
    }

    // Uses the same borrowing pattern but returns only the derived config map, with the table name
    // as the ID.
    public static Map getConfigFromTable(String tableName,
                                         String schema)
                throws Exception {

        Connection conn = getConnection();
        try {
            return
                com.belvenix.sql.SQLDataSource.getConfigFromTable(conn,
                                              tableName,
                                              schema,
                                              tableName,
                                              "hibernate",
                                              null,
                                              null,
                                              null);
        } finally {
            freeConnection(conn);
        }
    }

    // Non-derived lookup; the ID defaults to the simple class name in getConfigFromMappedClass.
    public static com.belvenix.datasource.DataSource fromMappedClass(String className)
                throws Exception {
        return fromMappedClass(className, null, false, null);
    }

    public static com.belvenix.datasource.DataSource fromMappedClass(String entityName,
                                                                      String ID)
                throws Exception {
        return fromMappedClass(entityName, ID, false, null);
    }

    public static com.belvenix.datasource.DataSource fromMappedClass(String entityName,
                                                                      String ID,
                                                                      boolean isAutoDeriveDS)
                throws Exception {
        return fromMappedClass(entityName, ID, isAutoDeriveDS, new HashMap());
    }

    // Returns null rather than throwing when entityName has no mapping, which init takes as the
    // cue to fall back to table metadata.
    public static com.belvenix.datasource.DataSource fromMappedClass(String entityName,
                                                                      String ID,
                                                                      boolean isAutoDeriveDS,
                                                                      Map deriverConfig)
                throws Exception {
        Map config = getConfigFromMappedClass(entityName, ID);
        if (config==null) {
            return null;
        }

        // Auto-construct the DataSource (non-complex)
        config.put("__autoConstruct", "DataSource");

        // An auto-derived DS gets an "_inheritsFrom"-suffixed ID and no
        // entity/bean binding, and takes its tableName from the deriving config
        if (isAutoDeriveDS) {
            // deriverConfig is read here, so it must not be null. The three-argument overload
            // passes an empty map, which gives a null tableName.
            config.put("_inheritsFrom", "true");
            config.remove("entityName");
            config.remove("beanClassName");
            ID +="_inheritsFrom";
            config.put("tableName", deriverConfig.get("tableName"));
        }

        // build the DataSource and cache it under its ID
        com.belvenix.datasource.DataSource ds = DataSource.fromConfig(config, null);
        // The data source is cached under the final ID, for example "Order_inheritsFrom" in
        // derived mode, which is the key init checks before deriving again.
        DataStructCache.addCachedObjectWithNoConfigFile(ID, ds);
        return ds;
    }

    // builds a dsConfig map from the Hibernate mapping of the entity
    public static Map getConfigFromMappedClass(String entityName, String ID)
                        throws Exception {

        // Unlike getHibernateConfig, this throws when the configuration cannot be loaded.
        initConfigAndSessionFactory();

        PersistentClass pc = hibernateConfig.getClassMapping(entityName);

        if (pc == null) return null;

        // "com.x.Order" gives "Order". A name without dots is used whole, since lastIndexOf
        // returns -1.
        if (ID == null) ID = entityName.substring(entityName.lastIndexOf('.') + 1);

        Map config = new HashMap();
        config.put("ID", ID);
        config.put("entityName", entityName);
        config.put("dataSourceVersion", String.valueOf(1));
        config.put("serverType", "hibernate");

        // beanClassName makes init resolve and register the class. Derived configs drop it, so
        // init then builds mapping XML from the config, because xmlFromConfig is set.
        config.put("beanClassName", pc.getClassName());

        // have the XML generated from this config
        config.put("xmlFromConfig", "true");

        // record the framework version that generated this config
        Config iscConfig = Config.getGlobal();
        if (iscConfig!=null) {
            String version = iscConfig.getString("iscVersion")
                                       + ' ' + iscConfig.getString("iscPackageDate");
            config.put("generatedBy", version);
        }

        // Field definitions come from reflecting on the mapped class's bean properties, not from
        // the Hibernate mapping.
        List fields = Reflection.getBeanFields(pc.getClassName());

        config.put("fields", fields);

        return config;
    }

    // Lends the JDBC connection of a newly opened session and records the session so that
    // freeConnection can close it. Each getConnection needs a matching freeConnection, or the
    // session stays open in openSessions.
    public synchronized static Connection getConnection() throws Exception {
    	initConfigAndSessionFactory();
        Session newSession = sessionFactory.openSession();
        // Refuses a connection that is already tracked for another loaned session.
        if (isHibernateConnection(newSession.connection())) {
            throw new Exception("New session's connection is already in use");
        }
        openSessions.add(newSession);
        log.debug("Opened new session \"" + newSession.hashCode() + '"');
        return newSession.connection();
    }

    // Closes the session whose connection is conn, matched by identity, and stops at the first
    // match. An untracked connection is ignored.
    public synchronized static void freeConnection(Connection conn) throws Exception {
        for (Iterator i = openSessions.iterator(); i.hasNext();) {
            Session session = (Session) i.next();
            if (session.connection() == conn) {
                log.debug("Closed session \"" + session.hashCode() + '"');
                i.remove();
                session.close();
                break;
            }
        }
    }

    // Returns true when conn is the connection of a session that is currently on loan.
    public synchronized static boolean isHibernateConnection(Connection conn)
                                        throws Exception {

        for (Iterator i = openSessions.iterator(); i.hasNext();) {
            Session session = (Session) i.next();
            if (session.connection() == conn) {
                return true;
            }
        }
        return false;
    }

    // Lists each mapping as {entityName, className}. With excludeNullMappings, entries whose class
    // name is null are left out.
    public static List getMappedClasses(boolean excludeNullMappings) throws Exception {

    	initConfigAndSessionFactory();
        List classes = new ArrayList();
        for (Iterator i = hibernateConfig.getClassMappings(); i.hasNext();) {
            PersistentClass pc = (PersistentClass) i.next();
            if (excludeNullMappings && pc.getClassName() == null) continue;
            Map map = new HashMap();
            map.put("entityName", pc.getEntityName());
            map.put("className", pc.getClassName());
            classes.add(map);
        }
        return classes;
    }

    // These instance methods expose the static connection helpers through the IHibernateDataSource
    // interface.
    public boolean isStaticHibernateConnection(Connection conn) throws Exception {
        return isHibernateConnection(conn);
    }

    public Connection getStaticConnection() throws Exception {
        return getConnection();
    }

    public void freeStaticConnection(Connection conn) throws Exception {
        freeConnection(conn);
    }

	/**
	 * Take the Hibernate dialect in use and return the SmartClient name
	 * for that database type.
	 * <p>
	 * If there is no SmartClient equivalent name, return null.
	 * @return SmartClient dbName equivalent for the Hibernate dialect, or null
	 *  if no such mapping available
	 */
	public synchronized String getHibernateDialectAsSmartClientDbType() throws Exception {
		initConfigAndSessionFactory();
		
		// The checks run in order with instanceof, so a dialect subclass maps to its parent's
		// name: a subclass of MySQLDialect gives "mysql". Any other dialect gives null.
		Dialect dialect = ((SessionFactoryImpl)sessionFactory).getDialect();
                String dbType = null;
                                                                                                                             
		if (dialect instanceof Cache71Dialect) {
                    dbType = "cache";
		} else if (dialect instanceof DB2Dialect) {
                    dbType = "db2";
		} else if (dialect instanceof HSQLDialect) {
                    dbType = "hsqldb";
		} else if (dialect instanceof MySQLDialect) {
                    dbType = "mysql";                                                              
		} else if (dialect instanceof Oracle8iDialect) {
                    dbType = "oracle";
		} else if (dialect instanceof PostgreSQLDialect) {
                    dbType = "postgresql";
		} else if (dialect instanceof SQLServerDialect) {
                    dbType = "sqlserver";
		}                                                                                                               
		return dbType;
	}//getHibernateDialectAsSmartClientDbType()

    // Opens a dedicated session, begins a transaction and registers both under the Transaction key
    // with an operation count of 0. The session stays open until commitTransaction or
    // rollbackTransaction.
    public static Transaction startTransaction() {
        Map trxInfo = new HashMap();
        Session session = sessionFactory.openSession();
        Transaction trx = session.beginTransaction();
        trxInfo.put("session", session);
        trxInfo.put("transaction", trx);
        trxInfo.put("operationCount", new Integer(0));
        transactionInfo.put(trx, trxInfo);
        log.debug("Started new transaction \"" + trx.hashCode() + '"');
        return trx;
    }

    // Returns null for a transaction that is not registered or has already ended.
    public static Session getTransactionSession(Transaction trx) {
        Map trxInfo = (Map) transactionInfo.get(trx);
        if (trxInfo == null) return null;
        return (Session) trxInfo.get("session");
    }

    public static Integer getTransactionOpCount(Transaction trx) {
        Map trxInfo = (Map) transactionInfo.get(trx);
        if (trxInfo == null) return null;
        return (Integer) trxInfo.get("operationCount");
    }

    // Counts the saves done under trx for the commit and rollback log messages. An unknown trx is
    // ignored.
    public static void incrementTransactionOpCount(Transaction trx) {
        Map trxInfo = (Map) transactionInfo.get(trx);
        if (trxInfo != null) {
            int opCount = ((Integer) trxInfo.get("operationCount")).intValue();
            trxInfo.put("operationCount", new Integer(opCount + 1));
        }
    }

    // Drops only the bookkeeping entry; it neither ends the transaction nor closes its session.
    public static void removeTransaction(Transaction trx) {
        transactionInfo.remove(trx);
        log.debug("Removed transaction \"" + trx.hashCode() + '"');
    }

    // Rolls back, closes the session and removes the entry, but only for a registered transaction;
    // an unknown or already finished one is just logged. If rollback throws, the session stays
    // open and the entry remains.
    public static void rollbackTransaction(Transaction trx) throws Exception {
        if (trx != null && transactionInfo.get(trx) != null) {
            log.warn("Rolling back " + getTransactionOpCount(trx) + " database update(s)");
            log.debug("Rolling back transaction \"" + trx.hashCode() + '"');
            try {
                trx.rollback();
            } catch (Exception e) {
                throw e;
            }
            getTransactionSession(trx).close();
            removeTransaction(trx);
        } else {
            log.warn("Attempted to roll back null transaction");
        }
    }

    // A failed commit is rolled back and rethrown. The session is closed and the entry removed
    // whether or not the commit succeeds.
    public static void commitTransaction(Transaction trx) throws Exception {
        if (trx != null) {
            log.info("Attempting to commit " + getTransactionOpCount(trx) + " database update(s)");
            log.debug("Committing transaction \"" + trx.hashCode() + '"');
            try {
                trx.commit();
            } catch (Exception e) {
                log.warn("Could not commit, attempting to rollback " + getTransactionOpCount(trx) + " database update(s)");
                trx.rollback();
                throw e;
            } finally {
                getTransactionSession(trx).close();
                removeTransaction(trx);
            }
        } else {
            log.warn("Attempted to commit null transaction");
        }
    }

    // Strict mode is off unless buildCriteria finds it requested in advanced criteria.
    private final void resetStrictSQLFiltering() {
        strictSQLFiltering = false;
    }

    public HibernateDataSource() {
        resetStrictSQLFiltering();
    }

    // Copies properties by name between unrelated classes. Each public setX on dist is fed from
    // src's getX, or from isX when there is no getX, and setters without a matching getter are
    // skipped. setDjwdfwxz and setSqwdfwxz receive the getter's result passed through
    // Utility.list2String. A failure on one property is printed and the copy continues.
    private void castObject(Object src,Object dist) {
    	//src 	-->> Source Object
    	//dist	-->> Destination Object
    	
    	//获取 Dist的Method 
    	Method[]  methods = dist.getClass().getMethods();
    	
    	for(Method m : methods){
    		if(m.getName().startsWith("set")){
	    		try {
	    			Method method = this.getMethod(src, "get" + m.getName().substring(3));
	    			if(method == null)
	    				method = this.getMethod(src, "is" + m.getName().substring(3));
	    			if(method != null) 
	    				if("setDjwdfwxz".equals(m.getName()) || "setSqwdfwxz".equals(m.getName()))
	    					m.invoke(dist, Utility.list2String(method.invoke(src)));
	    				else
	    					m.invoke(dist, method.invoke(src));
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
    		}
    	}
    }
    
    // Looks up a public no-argument method, returning null instead of throwing when it is absent.
    private Method getMethod(Object src,String methodName) {
    	try {
			Method method = src.getClass().getMethod(methodName);
			return method;
		} catch (Exception e) {
			return null;
		} 
    }
    
    // Turns a bean into a Map of its public getter results: getUserName gives the key "userName"
    // and isActive gives "active", while getClass is skipped. A getter that takes arguments fails
    // on invoke and is skipped after the error is printed. A null src gives an empty map.
    public static Map castMap(Object src) {
    	Map map = new HashMap();
    	if(src != null) {
	    	Method[]  methods = src.getClass().getMethods();
	    	for(Method m : methods){
	    		if((m.getName().startsWith("get")|| m.getName().startsWith("is")) && !"getClass".equals(m.getName())){
		    		try {
		    			String name = null;
		    			if(m.getName().startsWith("get"))
		    				name = m.getName().substring(3);
		    			else if(m.getName().startsWith("is"))
		    				name = m.getName().substring(2);
		    			name = name.substring(0, 1).toLowerCase() + name.substring(1);
		    			map.put(name, m.invoke(src));
		    			
		    			
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
		    		
	    		}
	    	}
    	}
    	return map;
    }
    
    // Replaces the factory shared by every instance. initConfigAndSessionFactory does not rebuild
    // it while hibernateConfig is set.
    public static void setSessionFactory(SessionFactory sf) {
    	HibernateDataSource.sessionFactory = sf;
    }
    
    public static SessionFactory getSessionFactory() {
    	return HibernateDataSource.sessionFactory;
    }

    // The Hibernate entity name passed to each session call, set by init.
    protected String entityName;
    // Resolved from beanClassName in init. When it is null, adds and updates work on Map records
    // instead of bean instances.
    protected Class beanClass;
    protected boolean strictSQLFiltering;
    // -1 means the rows were not counted, and execute then falls back to the number of rows
    // returned.
    protected long totalRows;

    // Copies src.getId() into dist.setId(Long). A missing method or wrong type is printed and
    // ignored, leaving dist unchanged.
    private void setIDFromSrc2Dist(Object src,Object dist) {
    	
    	try {
    		Method setid = dist.getClass().getMethod("setId", Long.class);
    		Method getid = src.getClass().getMethod("getId");
			setid.invoke(dist, getid.invoke(src));
    	} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    	
    }
}
