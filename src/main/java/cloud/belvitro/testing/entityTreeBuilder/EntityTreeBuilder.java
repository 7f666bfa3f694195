package cloud.belvitro.testing.entityTreeBuilder;

import com.belvitro.artery.data.RepositoryBase;
import com.belvitro.artery.data.metamodel.Entity;
import com.belvitro.artery.data.metamodel.EntityBase;
import com.belvitro.artery.data.metamodel.EntityReference;
import com.belvitro.artery.testing.entitybuilder.RepositoryProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Utility class which provides methods to construct a full integrated entity tree, starting from a specific root.
 * 
 * Children are linked to their parent through fields annotated with @EntityReference, which get the parent id.
 * 
 * Also, a repository class is needed for each entity. It should be named <Entity>Repository
 * For instance for the entity Foo, the repository will be FooRepository
 * 
 * In order to avoid building multiple entities of the same type, a cache is kept to reuse entities from the same type.
 *
 */
public class EntityTreeBuilder {

    private static final String BASE_PACKAGE = "cloud.belvitro";
    private static final String REPOSITORY_SUFFIX = "Repository";
    /**
     * Default callback for the one-argument overload; created entities are passed through
     * unchanged.
     */
    private static final Consumer<Object> NO_OPERATION = (entityBase) -> {};

    private EntityTreeBuilder() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds an entity tree, starting from the given root class.
     * Once done, the leaf stored in the tree can be accessed by querying the repository of the leaf type.
     * 
     * @param rootClass Type of root
     * @return An instance of the root class, with set ids of its children
     */
    public static <T extends EntityBase> T buildEntityTree(Class<T> rootClass) {
        return buildEntityTree(rootClass, NO_OPERATION);
    }

    /**
     * Builds an entity tree, starting from the given root class.
     * Once done, the leaf stored in the tree can be accessed by querying the repository of the leaf type.
     *
     * @param rootClass       Type of root
     * @param entityCallback  Additional handling of newly created entities
     * @return An instance of the root class, with set ids of its children
     */
    public static <T extends EntityBase> T buildEntityTree(Class<T> rootClass, Consumer<Object> entityCallback) {
        // Checked reflection failures are rethrown unchecked so test code needs no throws clause.
        try {
            return buildEntityTreeHelper(rootClass, entityCallback);
        } catch (ReflectiveOperationException e) {
            throw new EntityTreeBuilderException(e);
        }
    }

    /**
     * Builds an entity tree, starting from the given root class.
     * Once done, the leaf stored in the tree can be accessed by querying the repository of the leaf type
     * @param rootClass Type of root
     * @return An instance of the root class, with set ids of its children
     */
    private static <T extends EntityBase> T buildEntityTreeHelper(Class<T> rootClass,
            Consumer<Object> entityCallback)
            throws ReflectiveOperationException {
        // The cache is new for every call, so entities are reused within one tree but never across
        // two builds.
        Map<Class, EntityBase> cache = new HashMap<>();
        Set<BeanDefinition> allEntities = getAllEntities();
        return buildTreeFromRoot(rootClass, allEntities, cache, entityCallback);
    }

    /**
     * Scans the classpath and retrieves all entities in the application
     * @return Set of bean definitions from all entities
     */
    private static Set<BeanDefinition> getAllEntities() {
        // Passing false disables default component filters, so only the @Entity include filter
        // below decides what is found.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
        return scanner.findCandidateComponents(BASE_PACKAGE);
    }

    /**
     * Recursivly builds the tree from the given root, storing the full hierarchy and each link is a parentId reference
     * @param <T>             Type of the Root of the tree
     * @param clasz           Class of the root to create
     * @param allEntities     List of all the entities in the application
     * @param entityCallback  Additional handling of newly created entities
     * @return The root entity
     * @throws ReflectiveOperationException
     */
    private static <T extends EntityBase> T buildTreeFromRoot(Class<T> clasz, Set<BeanDefinition> allEntities,
            Map<Class, EntityBase> cache, Consumer<Object> entityCallback) throws ReflectiveOperationException {

        // If the root type is also referenced as a child elsewhere, the same cached instance is
        // reused.
        T root = (T) lookupOrCreateEntity(clasz, cache, entityCallback);
        buildChildrenRecursive(root, allEntities, cache, entityCallback);
        return root;
    }

    /**
     * For a specific parent, retrieves all the references in the application which point to it and then builds them recursivly
     * @param <T>             Type of the parent
     * @param parent          Object in which is referenced
     * @param allEntities     List of all entities in the application
     * @param cache           Cache of entities already instantiated
     * @param entityCallback  Additional handling of newly created entities
     * @throws ReflectiveOperationException
     */
    private static <T extends EntityBase> void buildChildrenRecursive(T parent, Set<BeanDefinition> allEntities,
            Map<Class, EntityBase> cache, Consumer<Object> entityCallback) throws ReflectiveOperationException {
        List<EntityBase> children = getChildren(parent, allEntities, cache, entityCallback);
        buildChildrenRecursive(children, allEntities, cache, entityCallback);
    }

    /**
     * For a specific parent, retrieves all the entities which reference it using the @EntityReference annotation
     * For each referenced entity, stores it in the db, sets its parent id and updates it in the DB
     * @param <T>             Type of the parent
     * @param parent          Object in which is referenced
     * @param allEntities     List of all entities in the application
     * @param cache           Cache of entitites already instantiated
     * @param entityCallback  Additional handling of newly created entities
     * @return The newly created entities referencing the parent
     * @throws ReflectiveOperationException
     */
    private static <T extends EntityBase> List<EntityBase> getChildren(T parent, Set<BeanDefinition> allEntities,
            Map<Class, EntityBase> cache, Consumer<Object> entityCallback) throws ReflectiveOperationException {
        List<EntityBase> children = new ArrayList<>();
        // Read before the loop; the parent must already be created so its id is set when copied
        // into children.
        String parentId = parent.getId();
        @SuppressWarnings("squid:S1452")
        Class parentClass = parent.getClass();

        // A class with several fields referencing the parent yields the same cached entity once
        // per field, so it is updated each time.
        for (BeanDefinition entityBean : allEntities) {
            @SuppressWarnings("squid:S1452")
            Class entityClass = getClassFromBean(entityBean);
            List<Field> declaredFields = getFieldsReferencingSpecificClass(entityClass, parentClass);
            for (Field field : declaredFields) {
                // Because of the cache, a type referenced by two different parents ends up holding
                // only the id written last for each field.
                boolean created = !cache.containsKey(entityClass);
                EntityBase entity = lookupOrCreateEntity(entityClass, cache, entityCallback);
                // The field must hold a String-compatible type; otherwise set throws
                // IllegalArgumentException, which is not wrapped as ReflectiveOperationException.
                field.set(entity, parentId);
                // The entity was already created without the parent id, so it is updated after the
                // field is set.
                update(entity);
                // A cached entity has its own children built already or still to come, so only a
                // new one is returned; a cycle of @EntityReference types thus ends.
                if (created) {
                    children.add(entity);
                }
            }
        }
        return children;
    }

    /**
     * For a list of children, call buildChildrenRecursive on each
     * @param children        List of children to build parent relations
     * @param allEntities     List of all entities in the application
     * @param cache           Cache of entities already instantiated
     * @param entityCallback  Additional handling of newly created entities
     * @throws ReflectiveOperationException
     */
    private static void buildChildrenRecursive(List<EntityBase> children, Set<BeanDefinition> allEntities,
            Map<Class, EntityBase> cache, Consumer<Object> entityCallback) throws ReflectiveOperationException {
        for (EntityBase child : children) {
            buildChildrenRecursive(child, allEntities, cache, entityCallback);
        }
    }

    /**
     * Loads the Class with which a BeanDefinition is associated
     * @param beanDefinition BeanDefinition which holds a reference to the Class object
     * @return The Class object as stated in BeanDefinition.getBeanClassName
     * @throws ClassNotFoundException
     */
    private static Class getClassFromBean( BeanDefinition beanDefinition ) throws ClassNotFoundException {
        String beanClassName = beanDefinition.getBeanClassName();
        return Class.forName(beanClassName);
    }

    /**
     * If an entity of a specific type, has already been created then get it from the cache
     * If no entity has created, stores it in the cache, and saves it to the DB
     * @param clasz           Entity type
     * @param cache           Cache of the already instantiated entities
     * @param entityCallback  Additional handling of newly created entities
     * @return The cached or newly created entity
     * @throws ReflectiveOperationException
     */
    private static EntityBase lookupOrCreateEntity(Class clasz, Map<Class, EntityBase> cache, Consumer<Object> entityCallback)
            throws ReflectiveOperationException {
        if (cache.containsKey(clasz)) {
            return cache.get(clasz);
        } else {
            // Requires an accessible no-arg constructor; the callback runs before create so its
            // changes are persisted.
            EntityBase referenceObject = (EntityBase) clasz.newInstance();
            entityCallback.accept(referenceObject);
            create(referenceObject);
            cache.put(clasz, referenceObject);
            return referenceObject;
        }
    }

    /**
     * For a specific class, retrieves all declared fields, with the EntityReference annotation and where it references a specific class type
     * @param  clasz          	 Class on which to do the search
     * @param  referenceClass    Type of the parent on which we want to retrive the children
     * @return a list of fields with the EntityReference which references a specific class type
     */
    private static List<Field> getFieldsReferencingSpecificClass( Class clasz, Class referenceClass) {
        List<Field> result = new ArrayList<>();
        // Only fields declared directly on the class are seen, not inherited ones.
        Field[] declaredFields = clasz.getDeclaredFields();
        for (Field field : declaredFields) {
            EntityReference annotation = getReferencesEntityAnnotation(field);

            if ((annotation != null) &&
                    (annotation.value() == referenceClass)) {
                // Needed so the private field can be written by field.set later.
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    /**
     * For a specific field, retrieve its EntityReference annotation
     * @param field Field of interest
     * @return The EntityReference of the field, if present
     */
    private static EntityReference getReferencesEntityAnnotation(Field field) {
        Annotation[] declaredAnnotations = field.getDeclaredAnnotations();
        for (Annotation annotation : declaredAnnotations) {
            // Returns the first match; null means the field has no @EntityReference.
            if (annotation.annotationType() == EntityReference.class) {
                return (EntityReference) annotation;
            }
        }
        return null;
    }
    /**
     * Updates a specific entity present in the application
     * @param referenceObject  Entity to update
     * @throws ReflectiveOperationException
     */
    @SuppressWarnings("unchecked")
    private static void update( EntityBase referenceObject ) throws ReflectiveOperationException {
        RepositoryBase repositoryBase = getRepository(referenceObject);
        repositoryBase.update(referenceObject);
    }
    /**
     * Given an entity, create it in the DB
     * @param referenceObject which needs to be created
     * @throws ReflectiveOperationException
     */
    @SuppressWarnings("unchecked")
    private static void create( EntityBase referenceObject ) throws ReflectiveOperationException {
        RepositoryBase repositoryBase = getRepository(referenceObject);
        repositoryBase.create(referenceObject);
    }

    /**
     * Given an object, it retrieved its repository class and provides a RepositoryBase instance
     * @param referenceObject for which to retrieve the associated repository
     * @return a RepositoryBase instance for a given object
     * @throws ReflectiveOperationException
     */
    @SuppressWarnings("unchecked")
    private static RepositoryBase getRepository( EntityBase referenceObject ) throws ReflectiveOperationException {
        // The repository must sit in the same package as the entity with the name suffixed, e.g.
        // Foo gives FooRepository; a nested class's canonical name will not load through
        // Class.forName.
        String className = referenceObject.getClass().getCanonicalName() + REPOSITORY_SUFFIX;
        @SuppressWarnings("squid:S1452")
        Class<? extends RepositoryBase<?>> repositoryClass = (Class<? extends RepositoryBase<?>>) Class.forName(className);
        return RepositoryProvider.getRepository(repositoryClass);
    }

}
