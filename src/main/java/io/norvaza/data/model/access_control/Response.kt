package io.norvaza.data.model.access_control

import java.io.Serializable

/**
 * Reply of the service's access control. Nothing in the app reads it yet, so it carries no fields.
 */
class Response : Serializable
