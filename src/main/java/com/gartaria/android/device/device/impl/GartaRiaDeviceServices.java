/*
 * Holds one client per service interface and builds them all in one step: create asks the given
 * ServiceFactory for each interface and stores the result in the matching public field. get then
 * finds a client by its interface type by reading these fields through reflection, so callers can
 * use either a field or a class lookup.
 */
package com.gartaria.android.device.device.impl;

import com.gartaria.android.device.device.api.service.builder.ServiceFactory;
import com.gartaria.android.device.device.api.service.definition.AclService;
import com.gartaria.android.device.device.api.service.definition.AdpService;
import com.gartaria.android.device.device.api.service.definition.BundleService;
import com.gartaria.android.device.device.api.service.definition.DataLogService;
import com.gartaria.android.device.device.api.service.definition.DeviceService;
import com.gartaria.android.device.device.api.service.definition.FirmwareService;
import com.gartaria.android.device.device.api.service.definition.GroupService;
import com.gartaria.android.device.device.api.service.definition.InterfaceService;
import com.gartaria.android.device.device.api.service.definition.ScramService;
import com.gartaria.android.device.device.api.service.definition.SinglePacketService;
import com.gartaria.android.device.device.api.service.definition.TargetService;
import com.gartaria.android.device.device.api.service.definition.VariableService;

import java.lang.reflect.Field;

public class GartaRiaDeviceServices {

  /**
   * Services
   */

  public BundleService bundle;
  public FirmwareService firmware;
  public DataLogService datalog;

  public TargetService target;

  public VariableService variable;
  public DeviceService device;
  public GroupService group;
  public InterfaceService gartaria;
  public AclService acl;
  public ScramService scram;
  public SinglePacketService singlePacket;
  public AdpService adp;

  /**
   * Assigns all twelve fields; an instance made with the plain constructor instead leaves them
   * null, and get would then return null.
   */
  public static GartaRiaDeviceServices create(ServiceFactory serviceFactory){
    GartaRiaDeviceServices services = new GartaRiaDeviceServices();
    services.gartaria = serviceFactory.create(InterfaceService.class);
    services.datalog = serviceFactory.create(DataLogService.class);
    services.bundle = serviceFactory.create(BundleService.class);
    services.device = serviceFactory.create(DeviceService.class);
    services.firmware = serviceFactory.create(FirmwareService.class);
    services.group = serviceFactory.create(GroupService.class);
    services.target = serviceFactory.create(TargetService.class);
    services.variable = serviceFactory.create(VariableService.class);
    services.acl = serviceFactory.create(AclService.class);
    services.scram = serviceFactory.create(ScramService.class);
    services.singlePacket = serviceFactory.create(SinglePacketService.class);
    services.adp = serviceFactory.create(AdpService.class);
    return services;
  }

  @SuppressWarnings("unchecked")
  public <Type> Type get(Class<Type> type){
      // Matching is on exact declared type, so only the service interfaces themselves are found;
      // since no two fields share a type, at most one can match, e.g. get(TargetService.class)
      // returns the target field.
      for(Field field: this.getClass().getDeclaredFields()){
          if(field.getType().equals(type)){
            try {
              // The unchecked cast holds because the field's type equals the requested class.
              return (Type)field.get(this);
            } catch (IllegalAccessException e) {
              throw new IllegalArgumentException("Field with class "+type.toString()+" is not accessible", e);
            }
          }
      }
      // Reached when no declared field has exactly the requested type, such as asking for
      // Object.class or a service that has no field here.
      throw new IllegalArgumentException("Field with class "+type.toString()+" does not exit");
  }
}
