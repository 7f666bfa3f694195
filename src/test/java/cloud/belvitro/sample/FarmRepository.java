/*
 * Spring repository bean that stores and lists Farm entities through RepositoryBase.
 */
package cloud.belvitro.sample;

import com.belvitro.artery.data.RepositoryBase;

import org.springframework.stereotype.Repository;

@Repository
public class FarmRepository extends RepositoryBase<Farm> {
}
