// Stand-in for the GIS GMP RBAC service's participant: its status in a role.
package ru.mirono.gisgmp.rbac;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Participant {
    @Id
    private Long id;
    private String senderId;
    private String roleId;
    private Integer status;
}
