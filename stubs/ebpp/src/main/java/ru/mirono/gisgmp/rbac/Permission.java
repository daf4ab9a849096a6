// Stand-in for the GIS GMP RBAC service's permission: an operation a participant may do in a role.
package ru.mirono.gisgmp.rbac;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Permission {
    @Id
    private Long id;
    private String senderId;
    private String roleId;
    private String operation;
    private String accessMode;
}
